package com.example.unitv.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Resposta de get_series_info: dados da série e episódios por temporada. */
data class SeriesInfo(
    @SerializedName("info") val info: Series = Series(),
    @SerializedName("episodes") val episodes: Map<String, List<Episode>>? = null
) : Serializable
