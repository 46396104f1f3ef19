package com.example.unitv.utils

import java.io.Serializable

/** Progresso salvo de uma série ("series_continue", chave "s_<seriesId>"). */
data class WatchProgress(
    val seriesId: String,
    val episodeId: String,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long,
    val seriesName: String?,
    val coverUrl: String?,
    val episodeTitle: String?
) : Serializable

/** Item do histórico de reprodução. */
data class WatchHistoryItem(
    val id: String = "",
    val name: String? = null,
    val updatedAt: Long = 0
) : Serializable
