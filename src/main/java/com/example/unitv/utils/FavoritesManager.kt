/*
 * Reads favorite live, movie and series ids, stored as JSON string arrays under one key per kind
 * in the private "AppFavorites" preferences. isLiveFavorite is a membership test on the live set.
 */
package com.example.unitv.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object FavoritesManager {

    val gson = Gson()

    fun getFavoriteLiveIds(context: Context): Set<String> {
        val json = context.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE).getString("favoriteLive", null)

        // A missing key, or JSON that Gson reads as null, falls through the elvis to an empty set.
        // The anonymous TypeToken subclass keeps the Set<String> element type that erasure would
        // drop.
        return json?.let {
            val type = object : TypeToken<Set<String>>() {}.type
            gson.fromJson<Set<String>>(it, type)
        } ?: emptySet()
    }

    fun getFavoriteMovieIds(context: Context): Set<String> {
        val json = context.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE).getString("favoriteMovies", null)

        return json?.let {
            val type = object : TypeToken<Set<String>>() {}.type
            gson.fromJson<Set<String>>(it, type)
        } ?: emptySet()
    }

    fun getFavoriteSeriesIds(context: Context): Set<String> {
        val json = context.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE).getString("favoriteSeries", null)

        return json?.let {
            val type = object : TypeToken<Set<String>>() {}.type
            gson.fromJson<Set<String>>(it, type)
        } ?: emptySet()
    }

    fun isLiveFavorite(context: Context, liveId: String): Boolean =
        getFavoriteLiveIds(context).contains(liveId)
}
