package com.example.unitv.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LiveStream(
    @SerializedName("stream_id") val streamId: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName("category_id") val categoryId: String = "",
    @SerializedName("epg_channel_id") private val epgChannel: String? = null
) : Serializable {
    fun getEpgChannelId(): String? = epgChannel
}
