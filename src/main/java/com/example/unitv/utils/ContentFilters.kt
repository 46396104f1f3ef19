/*
 * Screens catalog text for adult keywords and matches search queries and category aliases against
 * series and VOD fields. The adult checks and the query checks only trim and lowercase, so they
 * compare raw substrings with accents kept. Alias matching goes through normalizeText instead,
 * which strips accents and punctuation and compares whole words.
 */
package com.example.unitv.utils

import app.ui.adapters.CategoryItem
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern

object ContentFilters {

    /**
     * Keywords are matched as plain substrings of lowercased text that is not accent-folded, so
     * accented and unaccented spellings are listed separately.
     */
    private val adultKeywords = listOf(
        "adult",
        "adulto",
        "adulta",
        "+18",
        "18+",
        "xxx",
        "porn",
        "porno",
        "pornô",
        "pornografia",
        "pornographic",
        "erot",
        "erótico",
        "erotico",
        "hentai",
        "sex",
        "sexo",
        "sexual",
        "nude",
        "nudity",
        "nud",
        "onlyfans",
        "playboy",
        "redtube",
        "xvideos",
        "hot girls",
        "hotgirl",
        "milf",
        "bdsm",
        "fetish",
        "fetiche",
        "lesbian",
        "lésbica",
        "lesbica",
        "anal",
        "transando",
        "putaria",
        "safada",
        "novinha",
        "peit",
        "boobs",
        "buceta",
        "pussy",
        "penis",
        "vagina"
    )

    fun actionGenres(): List<String> = listOf(
        "acao",
        "ação",
        "action",
        "aventura",
        "adventure",
        "guerra",
        "war",
        "drama",
        "suspense"
    )

    fun isNotAdult(value: String?): Boolean = !containsAdultContent(value)

    /**
     * Returns true at the first value that contains any keyword, and skips null or blank values.
     * String.contains is literal, so "+18" is not read as a regex. Example: "Filmes XXX" becomes
     * "filmes xxx", which contains "xxx".
     */
    fun containsAdultContent(vararg values: String?): Boolean {
        for (value in values) {
            val normalized = value.toNormalizedLower()
            if (normalized.isEmpty()) continue

            if (adultKeywords.any { keyword -> normalized.contains(keyword) }) {
                return true
            }
        }

        return false
    }

    fun isSeriesSafe(series: Series): Boolean =
        !containsAdultContent(
            series.name,
            series.categoryName,
            series.genre,
            series.plot,
            series.cast,
            series.director
        )

    fun isVodSafe(vod: VodStream): Boolean =
        !containsAdultContent(
            vod.name,
            vod.genre,
            vod.plot,
            vod.description,
            vod.cast,
            vod.director
        )

    /**
     * The padding spaces make an alias match only whole words. Example: "Filmes - Ação" normalizes
     * to " filmes acao ", which contains " acao " for the alias "Ação" but not " aca ". An alias
     * that normalizes to empty never matches.
     */
    fun matchesAliases(text: String?, aliases: List<String>): Boolean {
        val normalizedText = normalizeText(text)
        if (normalizedText.isEmpty()) return false

        val paddedText = " $normalizedText "

        return aliases.any { alias ->
            val normalizedAlias = normalizeText(alias)
            normalizedAlias.isNotEmpty() && paddedText.contains(" $normalizedAlias ")
        }
    }

    /**
     * A blank query matches everything; otherwise any field that contains the query matches. Only
     * case is folded, so "acao" does not find "Ação".
     */
    fun matchesSeriesQuery(series: Series, rawQuery: String): Boolean {
        val query = rawQuery.toNormalizedLower()
        if (query.isEmpty()) return true

        val haystack = listOf(
            series.name,
            series.categoryName,
            series.genre,
            series.plot,
            series.cast,
            series.director,
            series.releaseDate
        )

        return haystack.any { value ->
            val normalized = value.toNormalizedLower()
            normalized.isNotEmpty() && normalized.contains(query)
        }
    }

    fun matchesVodQuery(vod: VodStream, rawQuery: String): Boolean {
        val query = rawQuery.toNormalizedLower()
        if (query.isEmpty()) return true

        val haystack = listOf(
            vod.name,
            vod.genre,
            vod.plot,
            vod.description,
            vod.cast,
            vod.director,
            vod.year,
            vod.releaseDate
        )

        return haystack.any { value ->
            val normalized = value.toNormalizedLower()
            normalized.isNotEmpty() && normalized.contains(query)
        }
    }

    /**
     * Collects the trimmed ids of items whose category name matches an alias. Duplicate ids
     * collapse into one entry, and an empty alias list gives an empty set.
     */
    fun excludeByAliases(values: List<CategoryItem>, aliases: List<String>): Set<String> {
        return values.asSequence()
            .filter { it.categoryName.isNotBlank() }
            .filter { matchesAliases(it.categoryName, aliases) }
            .map { it.categoryId.trim() }
            .toSet()
    }

    fun includeByAliases(values: List<CategoryItem>, aliases: List<String>): Set<String> {
        return values.asSequence()
            .filter { it.categoryName.isNotBlank() }
            .filter { matchesAliases(it.categoryName, aliases) }
            .map { it.categoryId.trim() }
            .toSet()
    }

    /**
     * NFD splits each accented letter into a base letter plus a combining mark, and \p{M} removes
     * the marks. Runs of characters outside a-z and 0-9 then become single spaces. Example: " Ação
     * & Aventura! " yields "acao aventura".
     */
    private fun normalizeText(value: String?): String {
        val normalized = Normalizer.normalize(
            value.orEmpty().trim(),
            Normalizer.Form.NFD
        )

        if (normalized.isEmpty()) return ""

        return Pattern.compile("\\p{M}+")
            .matcher(normalized)
            .replaceAll("")
            .lowercase(Locale.ROOT)
            .replace("[^a-z0-9]+".toRegex(), " ")
            .trim()
            .replace("\\s+".toRegex(), " ")
    }

    private fun String?.toNormalizedLower(): String =
        orEmpty()
            .trim()
            .lowercase(Locale.ROOT)
}
