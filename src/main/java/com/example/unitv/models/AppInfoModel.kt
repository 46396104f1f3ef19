package com.example.unitv.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Resposta do painel (campo "data"): servidores da lista. */
data class AppInfoModel(
    @SerializedName("urls") val urls: List<UrlModel>? = null
) : Serializable {
    data class UrlModel(
        @SerializedName("name") val name: String = "",
        @SerializedName("url") val url: String? = null
    ) : Serializable
}
