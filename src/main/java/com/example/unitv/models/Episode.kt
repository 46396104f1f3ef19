package com.example.unitv.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Episode(
    @SerializedName("id") val id: String = "",
    @SerializedName("episode_num") val episodeNum: Int = 0,
    @SerializedName("title") val title: String? = null,
    @SerializedName("container_extension") val containerExtension: String? = null,
    @SerializedName("info") val info: EpisodeInfo? = null
) : Serializable

data class EpisodeInfo(
    @SerializedName("plot") val plot: String? = null,
    @SerializedName("movie_image") val image: String? = null
) : Serializable
