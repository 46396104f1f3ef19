package com.example.unitv.models

/** Um canal na lista: nome exibido e as variações (streams) dele. */
data class LogicalChannel(
    val displayName: String,
    val streams: List<LiveStream>
)
