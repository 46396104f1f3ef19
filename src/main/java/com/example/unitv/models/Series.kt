package com.example.unitv.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Series(
    @SerializedName("series_id") val seriesId: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("cover") val cover: String? = null,
    @SerializedName("category_id") val categoryId: String = "",
    @SerializedName("category_name") val categoryName: String? = null,
    @SerializedName("plot") val plot: String? = null,
    @SerializedName("cast") val cast: String? = null,
    @SerializedName("director") val director: String? = null,
    @SerializedName("genre") val genre: String? = null,
    @SerializedName("rating") val rating: String? = null,
    @SerializedName("releaseDate", alternate = ["release_date"]) val releaseDate: String? = null
) : Serializable
