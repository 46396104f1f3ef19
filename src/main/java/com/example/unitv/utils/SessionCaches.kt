package com.example.unitv.utils

import com.example.unitv.models.LiveStream
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserInfo
import com.example.unitv.models.VodCategory

/* Caches em memória da sessão */
object SessionCaches {
    /**
     * Plain properties with no synchronization, kept until reassigned.
     */
    var currentUser: UserInfo? = null

    var liveStreams: List<LiveStream> = emptyList()
    var vodStreams: List<com.example.unitv.models.VodStream> = emptyList()
    var seriesList: List<com.example.unitv.models.Series> = emptyList()
    var vodCatalog: List<com.example.unitv.models.VodStream> = emptyList()
    var seriesCatalog: List<com.example.unitv.models.Series> = emptyList()
    var history: List<WatchHistoryItem> = emptyList()
    var vodCategories: List<VodCategory> = emptyList()
    var seriesCategories: List<SeriesCategory> = emptyList()

    // Empties the catalogue lists when the account or its list changes, so the next load fetches them all again.
    fun clearLists() {
        liveStreams = emptyList(); vodStreams = emptyList(); seriesList = emptyList(); vodCatalog = emptyList()
        seriesCatalog = emptyList(); vodCategories = emptyList(); seriesCategories = emptyList()
    }

    // Carrega os favoritos de canais, filmes e séries
    fun initCaches(context: android.content.Context) {
        // Return values are not kept here, and the fields above are left unchanged.
        FavoritesManager.getFavoriteLiveIds(context)
        FavoritesManager.getFavoriteMovieIds(context)
        FavoritesManager.getFavoriteSeriesIds(context)
    }
}
