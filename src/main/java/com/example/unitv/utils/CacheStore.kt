/*
 * Persists the user and the catalogue lists as gzip-compressed JSON files, one per fixed name, and
 * reads the play history back the same way. Each public save/load pair shares one name, so a load
 * only finds what its matching save wrote. write serialises any value with the single shared Gson
 * instance, and read deserialises it through a reified TypeToken so generic lists keep their
 * element type. Both directions catch every exception and log a warning. A failed save returns
 * normally, and a missing or unreadable file loads as null.
 */
package com.example.unitv.utils

import android.content.Context
import android.util.Log
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserInfo
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/** Cache em disco do catálogo: arrays JSON gzip em filesDir/json_cache (lidos também pelo MiniCacheBuilder). */
object CacheStore {
    private val gson = Gson()

    /**
     * The name "vod_streams" resolves to filesDir/json_cache/vod_streams.json.gz.
     */
    private fun file(context: Context, name: String) = File(context.filesDir, "json_cache/$name.json.gz")

    private fun write(context: Context, name: String, value: Any) {
        try {
            val f = file(context, name)
            // The json_cache folder is absent before the first save; once it exists, mkdirs does
            // nothing.
            f.parentFile?.mkdirs()
            // use closes the writer, and closing the gzip stream writes its trailer, without which
            // the file would not decompress on read.
            OutputStreamWriter(GZIPOutputStream(FileOutputStream(f)), Charsets.UTF_8).use { gson.toJson(value, it) }
        } catch (e: Exception) {
            Log.w("CacheStore", "Falha ao salvar $name: ${e.message}")
        }
    }

    /**
     * It is inline and reified so TypeToken captures the caller's full type, e.g. List<VodStream>,
     * instead of an erased List whose elements Gson would build as maps.
     */
    private inline fun <reified T> read(context: Context, name: String): T? {
        val f = file(context, name)
        // A missing file gives null, the same as a corrupt one, so callers see both as a cache
        // miss.
        if (!f.exists()) return null
        return try {
            InputStreamReader(GZIPInputStream(FileInputStream(f)), Charsets.UTF_8).use {
                gson.fromJson<T>(it, object : TypeToken<T>() {}.type)
            }
        } catch (e: Exception) {
            Log.w("CacheStore", "Falha ao ler $name: ${e.message}")
            null
        }
    }

    fun saveUser(context: Context, user: UserInfo) = write(context, "user", user)
    fun loadCurrentUser(context: Context): UserInfo? = read(context, "user")

    fun saveVodStreams(context: Context, list: List<VodStream>) = write(context, "vod_streams", list)
    fun loadVodStreams(context: Context): List<VodStream>? = read(context, "vod_streams")

    fun saveSeries(context: Context, list: List<Series>) = write(context, "series", list)
    fun loadSeries(context: Context): List<Series>? = read(context, "series")

    fun saveLiveStreams(context: Context, list: List<LiveStream>) = write(context, "live_streams", list)
    fun loadLiveStreams(context: Context): List<LiveStream>? = read(context, "live_streams")

    fun saveVodCategories(context: Context, list: List<VodCategory>) = write(context, "vod_categories", list)
    fun loadVodCategories(context: Context): List<VodCategory>? = read(context, "vod_categories")

    fun saveSeriesCategories(context: Context, list: List<SeriesCategory>) = write(context, "series_categories", list)
    fun loadSeriesCategories(context: Context): List<SeriesCategory>? = read(context, "series_categories")

    /**
     * History is only read here; nothing in this object writes the "history" file.
     */
    fun loadHistory(context: Context): List<WatchHistoryItem>? = read(context, "history")
}
