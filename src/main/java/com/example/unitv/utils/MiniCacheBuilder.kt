/*
 * Builds a per-provider mini-cache of at most 1000 VOD streams and 1000 series. It streams the
 * gzip-compressed JSON arrays under the app's files directory one element at a time, instead of
 * loading them whole. buildMiniCache is the entry point: it returns a stored entry if one loads;
 * otherwise it derives category id sets from the cached categories, runs buildVodStreams and
 * buildSeries, saves the result and reads it back. Both builders work the same way. Each element
 * passes the adult keyword check, then goes to a primary list (provider match) or an action-genre
 * fallback list, both deduplicated through one shared id set, and fallback items top up primary at
 * the end.
 */
package com.example.unitv.utils

import android.content.Context
import android.util.Log
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.stream.JsonReader
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.zip.GZIPInputStream

/**
 * Apart from the shared Gson instance and the fixed keyword list, all lists and sets are created
 * inside each call, so separate builds share no mutable state.
 */
object MiniCacheBuilder {
    val GSON = Gson()

    /**
     * Every keyword is lowercase and is compared against lowercased text, so case does not matter.
     * Matching is by substring, so a keyword inside a longer word also counts; for example, "erot"
     * matches any word containing it.
     */
    val ADULT_KEYWORDS = listOf(
        "adult", "adulto", "adulta",
        "+18", "18+",
        "xxx", "porn", "porno", "pornô", "pornografia",
        "erot",
        "hentai",
        "sex", "sexo", "sexual", "nude", "nudity",
        "onlyfans", "xvideos", "redtube",
        "playboy",
        "milf", "bdsm", "fetish",
        "lesbian", "lésbica",
        "anal",
        "transando",
        "putaria", "novinha", "pussy", "penis", "vagina", "boobs"
    )

    fun containsAdultText(vararg values: String?): Boolean {
        // joinToString writes a null argument as the text "null", which contains no keyword, so a
        // missing field never causes a match.
        val haystack = values.asList()
            .joinToString(" ")
            .lowercase()

        // This is only true when there are no arguments or every argument is empty or whitespace;
        // such input is never flagged.
        if (haystack.isBlank()) return false
        return ADULT_KEYWORDS.any { haystack.contains(it) }
    }

    /**
     * Gera o mini-cache do provedor lendo VODs e séries em streaming, item a item.
     */
    fun buildMiniCache(
        context: Context,
        providerKey: String,
        aliases: List<String>
    ): StreamingProviderMiniDiskCache.Entry? {
        // An existing stored entry short-circuits the whole build, so no gzip file is read.
        StreamingProviderMiniDiskCache.load(context, providerKey)?.let { return it }

        // A missing category cache becomes an empty list rather than aborting the build.
        val cachedCategories = CacheStore.loadVodCategories(context) ?: emptyList()
        val cachedSeriesCategories = CacheStore.loadSeriesCategories(context) ?: emptyList()

        // An empty set from either call switches the matching builder into its alias-matching
        // mode, which checks titles (and, for series, category names).
        val vodCategoryIds = ContentFilters.includeByAliases(cachedCategories, aliases)
        val seriesCategoryIds = ContentFilters.excludeByAliases(cachedSeriesCategories, aliases)

        val vodStreams = buildVodStreams(
            context = context,
            prefixes = aliases,
            includeCategoryIds = vodCategoryIds
        )

        val series = buildSeries(
            context = context,
            prefixes = aliases,
            fallbackExcludeCategoryIds = seriesCategoryIds
        )

        // Null is returned only when both sides are empty; if only one side is empty, the entry is
        // still saved.
        if (vodStreams.isEmpty() && series.isEmpty()) {
            Log.w("FastMiniCacheBuilder", "Mini-cache '$providerKey' não pôde ser gerado (arquivos ausentes ou sem matches).")
            return null
        }

        StreamingProviderMiniDiskCache.save(
            context = context,
            providerKey = providerKey,
            vod = vodStreams,
            series = series
        )

        // Reading back after saving gives the caller the same form a later cache hit would return.
        return StreamingProviderMiniDiskCache.load(context, providerKey)
    }

    private fun buildVodStreams(
        context: Context,
        prefixes: List<String>,
        includeCategoryIds: Set<String>
    ): List<VodStream> {
        val file = File(context.filesDir, "json_cache/vod_streams.json.gz")
        // A missing or zero-length file yields an empty list without throwing.
        if (!file.exists() || file.length() <= 0L) return emptyList()

        val primary = ArrayList<VodStream>(1000)
        val fallback = ArrayList<VodStream>(1000)
        // One seen set serves both lists, so a stream id can land in at most one of them.
        val seen = HashSet<Int>(2000)

        // With no category ids to include, provider membership is decided by matching titles
        // against the aliases.
        val blindScan = includeCategoryIds.isEmpty()
        var parsed = 0
        val actionTerms = ContentFilters.actionGenres()

        try {
            FileInputStream(file).use { fileInput ->
                BufferedInputStream(fileInput).use { bufferedInput ->
                    GZIPInputStream(bufferedInput).use { rawInput ->
                        JsonReader(InputStreamReader(rawInput, Charsets.UTF_8)).use { reader ->
                            reader.beginArray()
                            while (reader.hasNext()) {
                                // Stop rules: in blind mode, 1000 items across both lists end the
                                // scan. After 60000 elements, any primary item ends it, and so do
                                // 1000 combined items. For example, at 60000 elements with 0
                                // primary and 400 fallback items, scanning continues.
                                if (blindScan && primary.size + fallback.size >= 1000) break
                                if (parsed >= 60000 && primary.isNotEmpty()) break
                                if (parsed >= 60000 && primary.size + fallback.size >= 1000) break

                                val obj: JsonObject? = try {
                                    GSON.fromJson(reader, JsonObject::class.java)
                                } catch (_: Exception) {
                                    null
                                }

                                // Every element counts, including unparseable and rejected ones,
                                // so the 60000 limit bounds the work done rather than the items
                                // kept.
                                parsed++
                                // Itens ignorados encerram a leitura ao atingir o limite.
                                if (obj == null) {
                                    // Skipped elements must still check the limit here, because
                                    // the checks at the top of the loop stop only when some items
                                    // were kept.
                                    if (parsed >= 60000) break
                                    continue
                                }

                                val id = obj.getFirstInt("stream_id", "streamId", "id")
                                // Elements without a usable id, or with adult text in any checked
                                // field, are skipped.
                                if (id == null || !obj.isSafeVodStream()) {
                                    if (parsed >= 60000) break
                                    continue
                                }

                                val categoryId = obj.getFirstString("category_id", "categoryId", "category")
                                val title = obj.getFirstString("name", "title")

                                val belongsToProvider = if (blindScan) {
                                    ContentFilters.matchesAliases(
                                        text = title,
                                        aliases = prefixes
                                    )
                                } else {
                                    // A null category id never counts as a provider match in
                                    // category mode.
                                    categoryId != null && includeCategoryIds.contains(categoryId)
                                }

                                if (belongsToProvider) {
                                    addVodStream(seen, primary, id, obj)
                                    // In either mode, reaching 1000 primary items ends the scan.
                                    if (primary.size >= 1000 && !blindScan) break
                                    if (blindScan && primary.size >= 1000) break
                                    continue
                                }

                                // Fallback only grows while the combined total is below 1000, so
                                // it holds no more than the merge can use; with 600 primary items,
                                // fallback stops at 400.
                                if (fallback.size < 1000 && primary.size + fallback.size < 1000) {
                                    val genre = obj.getFirstString("genre", "genres")
                                    val plot = obj.getFirstString("plot", "overview", "description")
                                    val combined = listOfNotNull(title, genre, plot).joinToString(" ").lowercase()
                                    // The action terms are lowercased here because the combined
                                    // text was lowercased.
                                    val isAction = actionTerms.any { combined.contains(it.lowercase()) }
                                    if (isAction) addVodStream(seen, fallback, id, obj)
                                }
                            }

                            // endArray throws when the loop broke before the array's end; the
                            // error is swallowed so the items already collected are kept.
                            try { reader.endArray() } catch (_: Exception) {}
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // An error anywhere in the stream still returns whatever was collected before it.
            Log.w("FastMiniCacheBuilder", "Falha ao ler VOD em streaming: ${e.message}")
        }

        // Fallback items are appended in scan order until primary reaches 1000; with 700 primary
        // and 500 fallback items, only the first 300 fallback items are added.
        if (primary.size < 1000) {
            fallback.forEach { item ->
                if (primary.size >= 1000) return@forEach
                primary.add(item)
            }
        }

        return primary
    }

    private fun buildSeries(
        context: Context,
        prefixes: List<String>,
        fallbackExcludeCategoryIds: Set<String>
    ): List<Series> {
        val file = File(context.filesDir, "json_cache/series.json.gz")
        // A missing or zero-length series file yields an empty list.
        if (!file.exists() || file.length() <= 0L) return emptyList()

        val primary = ArrayList<Series>(1000)
        val fallback = ArrayList<Series>(1000)
        val seen = HashSet<Int>(2000)

        // A true value means the id set is empty, so membership falls back to alias matching on
        // the category name and title.
        val useFallback = fallbackExcludeCategoryIds.isEmpty()
        var parsed = 0
        val actionTerms = ContentFilters.actionGenres()

        try {
            FileInputStream(file).use { fileInput ->
                BufferedInputStream(fileInput).use { bufferedInput ->
                    GZIPInputStream(bufferedInput).use { rawInput ->
                        JsonReader(InputStreamReader(rawInput, Charsets.UTF_8)).use { reader ->
                            reader.beginArray()
                            while (reader.hasNext()) {
                                if (useFallback && primary.size + fallback.size >= 1000) break
                                // The series scan uses a 50000-element limit with the same stop
                                // rules as the VOD scan.
                                if (parsed >= 50000 && primary.isNotEmpty()) break
                                if (parsed >= 50000 && primary.size + fallback.size >= 1000) break

                                val obj: JsonObject? = try {
                                    GSON.fromJson(reader, JsonObject::class.java)
                                } catch (_: Exception) {
                                    null
                                }

                                parsed++
                                // Itens ignorados encerram a leitura ao atingir o limite.
                                if (obj == null) {
                                    // As with VOD, skipped elements check the limit themselves,
                                    // since the top-of-loop checks need kept items.
                                    if (parsed >= 50000) break
                                    continue
                                }

                                val id = obj.getFirstInt("series_id", "seriesId", "id")
                                if (id == null || !obj.isSafeSeries()) {
                                    if (parsed >= 50000) break
                                    continue
                                }

                                val categoryId = obj.getFirstString("category_id", "categoryId", "category")
                                val categoryName = obj.getFirstString("category_name", "categoryName", "category_label")
                                val title = obj.getFirstString("name", "title")

                                val belongsToProvider = if (useFallback) {
                                    // A match on either the category name or the title is enough.
                                    ContentFilters.matchesAliases(categoryName, prefixes) || ContentFilters.matchesAliases(title, prefixes)
                                } else {
                                    // In this mode, series whose category id is in the set from
                                    // excludeByAliases are the ones treated as provider matches.
                                    categoryId != null && fallbackExcludeCategoryIds.contains(categoryId)
                                }

                                if (belongsToProvider) {
                                    addSeries(seen, primary, id, obj)
                                    if (primary.size >= 1000 && !useFallback) break
                                    if (useFallback && primary.size >= 1000) break
                                    continue
                                }

                                if (fallback.size < 1000 && primary.size + fallback.size < 1000) {
                                    val genre = obj.getFirstString("genre", "genres")
                                    val plot = obj.getFirstString("plot", "overview", "description", "synopsis")
                                    // Unlike VOD, the category name also feeds the action-term
                                    // check, and the description fields include synopsis.
                                    val combined = listOfNotNull(title, categoryName, genre, plot).joinToString(" ").lowercase()
                                    if (actionTerms.any { combined.contains(it.lowercase()) }) {
                                        addSeries(seen, fallback, id, obj)
                                    }
                                }
                            }

                            try { reader.endArray() } catch (_: Exception) {}
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.w("FastMiniCacheBuilder", "Falha ao ler SERIES em streaming: ${e.message}")
        }

        // Same top-up rule as VOD: fallback items fill primary only up to 1000.
        if (primary.size < 1000) {
            fallback.forEach { item ->
                if (primary.size >= 1000) return@forEach
                primary.add(item)
            }
        }

        return primary
    }

    fun addVodStream(
        seen: HashSet<Int>,
        target: ArrayList<VodStream>,
        streamId: Int,
        obj: JsonObject
    ) {
        // The size check caps each list at 1000 even when callers miss a limit, and seen keeps
        // duplicates out.
        if (target.size >= 1000 || seen.contains(streamId)) return
        // If conversion fails, the method returns without recording the id, so a later element
        // with the same id can still be tried.
        val streamObj = runCatching { GSON.fromJson(obj, VodStream::class.java) }.getOrNull() ?: return
        target.add(streamObj)
        seen.add(streamId)
    }

    fun addSeries(
        seen: HashSet<Int>,
        target: ArrayList<Series>,
        seriesId: Int,
        obj: JsonObject
    ) {
        if (target.size >= 1000 || seen.contains(seriesId)) return
        // A failed conversion to Series leaves the id unrecorded, just as in addVodStream.
        val seriesObj = runCatching { GSON.fromJson(obj, Series::class.java) }.getOrNull() ?: return
        target.add(seriesObj)
        seen.add(seriesId)
    }

    /**
     * Names are tried in order, and the first string, number or boolean wins; null, object and
     * array values move on to the next name.
     */
    fun JsonObject.getFirstString(vararg names: String): String? {
        for (name in names) {
            val value = this.get(name)
            if (value == null || value.isJsonNull) continue
            if (value.isJsonPrimitive) {
                val primitive = value.asJsonPrimitive
                when {
                    primitive.isString -> return primitive.asString
                    // Numbers and booleans become text, so a numeric category id such as 12 can
                    // still match the string "12" in an id set.
                    primitive.isNumber -> return primitive.asNumber.toString()
                    primitive.isBoolean -> return primitive.asBoolean.toString()
                }
            }
        }
        return null
    }

    /**
     * Names are tried in order; null and non-primitive values move on to the next name.
     */
    fun JsonObject.getFirstInt(vararg names: String): Int? {
        for (name in names) {
            val value = this.get(name)
            if (value == null || value.isJsonNull) continue
            try {
                if (value.isJsonPrimitive) {
                    val primitive = value.asJsonPrimitive
                    // A fractional number is cut to its integer part, so 12.9 becomes 12.
                    if (primitive.isNumber) return primitive.asInt
                    // A non-numeric string returns null at once without trying later names; for
                    // example, "stream_id":"abc" hides a valid "id".
                    if (primitive.isString) return primitive.asString.toIntOrNull()
                }
            } catch (_: Exception) {
                // Ignora campo incompatível e tenta o próximo nome.
            }
        }
        return null
    }

    /**
     * Series checks more fields than VOD: it adds the category name, synopsis and creator.
     */
    fun JsonObject.isSafeSeries(): Boolean {
        return !containsAdultText(
            getFirstString("name", "title"),
            getFirstString("category_name", "categoryName", "category_label"),
            getFirstString("genre", "genres"),
            getFirstString("plot", "overview", "description", "synopsis"),
            getFirstString("cast", "actors"),
            getFirstString("director", "directors", "creator")
        )
    }

    /**
     * The VOD check leaves out the category name, so a category label alone never rejects a
     * stream.
     */
    fun JsonObject.isSafeVodStream(): Boolean {
        return !containsAdultText(
            getFirstString("name", "title"),
            getFirstString("genre", "genres"),
            getFirstString("plot", "overview", "description"),
            getFirstString("cast", "actors"),
            getFirstString("director", "directors")
        )
    }
}
