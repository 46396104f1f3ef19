/*
 * Deletes a series from the continue-watching preferences, where each series has an "s_<id>" entry
 * and a JSON array "order" lists their ids.
 */
package com.example.unitv.utils

import android.content.Context
import org.json.JSONArray

/** Continue-watching store of the series ("series_continue"). */
object SeriesContinueStore {
    /** Drops the series' entry and its id from "order". */
    fun remove(context: Context, seriesId: String) {
        val prefs = context.getSharedPreferences("series_continue", Context.MODE_PRIVATE)
        // A missing or malformed "order" is treated as an empty array rather than failing.
        val old = try { JSONArray(prefs.getString("order", "[]") ?: "[]") } catch (e: Exception) { JSONArray() }
        val order = JSONArray()
        // Copying into a new array keeps the other ids in order and drops every occurrence of this
        // one.
        for (i in 0 until old.length()) if (old.optString(i) != seriesId) order.put(old.optString(i))
        // The entry and the new order go in one edit, so they change together.
        prefs.edit().remove("s_$seriesId").putString("order", order.toString()).apply()
    }
}
