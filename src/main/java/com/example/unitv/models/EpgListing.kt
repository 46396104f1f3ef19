package com.example.unitv.models

import com.google.gson.annotations.SerializedName

data class EpgListing(
    @SerializedName("id") val id: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("start") val startTime: String = "",
    @SerializedName("end") val endTime: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("start_timestamp") val startTimestamp: Long = 0,
    @SerializedName("stop_timestamp") val endTimestamp: Long = 0
)

/** Resposta de get_short_epg. */
data class EpgResponse(
    @SerializedName("epg_listings") val epgListings: List<EpgListing>? = null
)
