package com.example.unitv.utils

import com.example.unitv.models.UserInfo

/* Caches em memória da sessão */
object SessionCaches {
    /**
     * Plain properties with no synchronization, kept until reassigned.
     */
    var currentUser: UserInfo? = null

    var liveStreams: List<LiveStream> = emptyList()
    var vodStreams: List<com.example.unitv.models.VodStream> = emptyList()
    var seriesList: List<com.example.unitv.models.Series> = emptyList()
    var favorites: List<com.example.unitv.models.VodStream> = emptyList()
    var recents: List<com.example.unitv.models.VodStream> = emptyList()
    var history: List<WatchHistoryItem> = emptyList()

    // Carrega os favoritos de canais, filmes e séries
    fun initCaches(context: android.content.Context) {
        // Return values are not kept here, and the fields above are left unchanged.
        FavoritesStore.getFavoriteLiveIds(context)
        FavoritesStore.getFavoriteMovieIds(context)
        FavoritesStore.getFavoriteSeriesIds(context)
    }
}
