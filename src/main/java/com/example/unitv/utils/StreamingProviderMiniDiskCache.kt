/*
 * Stores and restores one gzip-compressed JSON file of VOD and series lists per provider key,
 * under the app's files directory. save serializes an Entry with Gson through a UTF-8 writer over
 * GZIP. load reads the file into a JsonObject and rebuilds the Entry field by field, so a
 * malformed vod or series array becomes an empty list instead of failing the whole load. Both
 * methods derive the file name through fileFor, and clearAll deletes the whole directory.
 */
package com.example.unitv.utils

import android.content.Context
import android.util.Log
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.util.Locale
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Cache em disco “mínimo” do catálogo de STREAMINGS por chave do provider.
 */
object StreamingProviderMiniDiskCache {
    private const val TAG = "StreamingMiniDiskCache"
    private val gson = Gson()
    private const val DIR_PATH = "json_cache/streaming_mini"

    /**
     * savedAt is set in milliseconds when the entry is constructed; load does not check savedAt or
     * version.
     */
    data class Entry(
        val providerKey: String,
        val vod: List<VodStream>,
        val series: List<Series>,
        val savedAt: Long = System.currentTimeMillis(),
        val version: Int = 1
    )

    /**
     * Creates the directory on demand, so callers can write without checking for it.
     */
    private fun dir(context: Context): File =
        File(context.filesDir, DIR_PATH).apply { if (!exists()) mkdirs() }

    private fun fileFor(context: Context, providerKey: String): File {
        // Example: " My-Provider.TV " becomes "my-provider_tv". Distinct keys can collapse to one
        // file, as "a.b" and "a b" both become "a_b"; a blank key becomes "provider".
        val safe = providerKey.trim().lowercase(Locale.ROOT)
            .replace(Regex("[^a-z0-9_\\-]"), "_").ifBlank { "provider" }
        return File(dir(context), "mini_$safe.json.gz")
    }

    fun clearAll(context: Context) {
        try {
            // The next call to dir recreates the directory.
            dir(context).deleteRecursively()
        } catch (_: Exception) {}
    }

    fun load(context: Context, key: String): Entry? {
        val providerKey = key
        return try {
            val f = fileFor(context, providerKey)
            // A missing or empty file is a silent cache miss.
            if (!f.exists() || f.length() <= 0) return null

            FileInputStream(f).use { fis ->
                BufferedInputStream(fis).use { bis ->
                    GZIPInputStream(bis).use { gis ->
                        InputStreamReader(gis, Charsets.UTF_8).use { reader ->
                            val obj = gson.fromJson(reader, JsonObject::class.java) ?: return null
                            Entry(
                                providerKey = obj.get("providerKey")?.asString ?: providerKey.trim().lowercase(),
                                savedAt = obj.get("savedAt")?.asLong ?: System.currentTimeMillis(),
                                version = obj.get("version")?.asInt ?: 1,
                                vod = runCatching { gson.fromJson(obj.get("vod"), Array<VodStream>::class.java) }.getOrNull()?.toList() ?: emptyList(),
                                series = runCatching { gson.fromJson(obj.get("series"), Array<Series>::class.java) }.getOrNull()?.toList() ?: emptyList()
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Falha ao ler mini-cache '$providerKey': ${e.message}")
            null
        }
    }

    fun save(
        context: Context,
        providerKey: String,
        vod: List<VodStream>,
        series: List<Series>
    ) {
        // The stored key is trimmed and lowercased but not sanitized, unlike the file name.
        val entry = Entry(providerKey = providerKey.trim().lowercase(), vod = vod, series = series)

        try {
            val f = fileFor(context, providerKey)
            // FileOutputStream truncates any existing file, so a failure mid-write leaves a
            // partial gzip that load then rejects with null.
            FileOutputStream(f).use { fos ->
                BufferedOutputStream(fos).use { bos ->
                    GZIPOutputStream(bos).use { gos ->
                        OutputStreamWriter(gos, Charsets.UTF_8).use { writer ->
                            gson.toJson(entry, writer)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Failures are only logged; the caller is not told whether the save succeeded.
            Log.w(TAG, "Falha ao salvar mini-cache '$providerKey': ${e.message}")
        }
    }
}
