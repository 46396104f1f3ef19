package com.example.unitv.models

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/** Resposta de get_vod_info. */
data class VodInfoResponse(
    @SerializedName("info") val info: VodInfo? = null,
    @SerializedName("movie_data") val movieData: VodInfo? = null
)

data class VodInfo(
    @SerializedName("plot") val plot: String? = null,
    @SerializedName("releasedate", alternate = ["releaseDate", "release_date"]) val releaseDate: String? = null,
    @SerializedName("genre") val genre: String? = null,
    @SerializedName("cast") val cast: String? = null,
    @SerializedName("rating_imdb", alternate = ["imdb_rating"]) val imdbRating: String? = null,
    @SerializedName("rating") val rating: String? = null,
    @SerializedName("duration") val duration: String? = null,
    @SerializedName("movie_image") val movieImage: String? = null,
    @SerializedName("backdrop_path") val backdropPath: JsonElement? = null
)
