package com.example.unitv.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VodStream(
    @SerializedName("stream_id") val streamId: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName("container_extension") val containerExtension: String? = null,
    @SerializedName("category_id") val categoryId: String = "",
    @SerializedName("added") val added: String? = null,
    @SerializedName("rating") val rating: String? = null,
    @SerializedName("genre") val genre: String? = null,
    @SerializedName("plot") val plot: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("cast") val cast: String? = null,
    @SerializedName("director") val director: String? = null,
    @SerializedName("year") val year: String? = null,
    @SerializedName("releaseDate", alternate = ["release_date", "releasedate"]) val releaseDate: String? = null
) : Serializable {
    // "added" read under its other name
    val createdAt: String? get() = added
}
