/*
 * Parses an XML programme guide into at most four listings for one channel that are airing now or
 * start later. parseEpg first settles which channel id to match: it uses the given id when it is
 * not blank, and otherwise makes a separate pass that maps normalized display-names to channel
 * ids. A second pass reads programme elements and converts their start and stop attributes to
 * epoch seconds with parseEpgTime. It then turns those seconds into local display strings with
 * formatEpgTime. The shared epgDateFormats instances get their time zone reset on every parse.
 */
package com.example.unitv.utils

import android.util.Xml
import com.example.unitv.models.EpgListing
import org.xmlpull.v1.XmlPullParser
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object EpgParser {
    /**
     * The order matters: the zoned pattern comes first so that an offset in the text is honoured,
     * and the plain pattern catches times without one.
     */
    val epgDateFormats = listOf(
        SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US),
        SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
    )

    // Minúsculas, espaços repetidos reduzidos a um só e bordas aparadas
    fun normalizeChannelName(name: String): String {
        // Example: "  Globo   HD " becomes "globo hd"; both map keys and the target name go
        // through this, so matching ignores case and spacing.
        return name
            .lowercase(Locale.getDefault())
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    /**
     * Returns listings in document order; the list is empty when no channel id can be resolved,
     * because channelOk requires a non-empty id.
     */
    fun parseEpg(xmlText: String, channelName: String, epgChannelId: String?): ArrayList<EpgListing> {
        val nowSec = System.currentTimeMillis() / 1000L
        val targetNormNameForDisplay = normalizeChannelName(channelName)

        // A whitespace-only id counts as absent and triggers the name lookup.
        var targetEpgChannelId = epgChannelId?.trim()?.takeIf { it.isNotEmpty() }

        // Se não veio o ID salvo, cria um mapa temporário apenas com name -> id
        if (targetEpgChannelId == null) {
            val nameToIdMap = HashMap<String, String>()
            // Each pass builds its own reader over xmlText, so the second parser starts again from
            // the beginning.
            val parser = Xml.newPullParser().apply { setInput(xmlText.reader()) }
            var currentId: String? = null
            var inChannel = false

            while (true) {
                val event = parser.next()
                if (event == XmlPullParser.END_DOCUMENT) break
                when (event) {
                    XmlPullParser.START_TAG -> {
                        when (parser.name) {
                            "channel" -> {
                                inChannel = true
                                // A channel without an id maps its names to "", which can never
                                // satisfy channelOk later.
                                currentId = parser.getAttributeValue(null, "id") ?: ""
                            }
                            "display-name" -> {
                                if (inChannel) {
                                    val n = parser.nextText() ?: ""
                                    // A channel with several display-names maps each of them to
                                    // the same id; if two channels share a normalized name, the
                                    // later one wins.
                                    nameToIdMap[normalizeChannelName(n)] = currentId ?: ""
                                }
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "channel") {
                            inChannel = false
                            // Clearing the state here keeps display-name elements outside a
                            // channel from being mapped.
                            currentId = null
                        }
                    }
                }
            }

            // An exact normalized match wins; otherwise the first entry whose key contains the
            // target, or is contained in it, is used (target "globo" matches key "globo hd").
            // HashMap order decides which entry that is.
            targetEpgChannelId = nameToIdMap[targetNormNameForDisplay]
                ?: nameToIdMap.entries.firstOrNull { (k, _) ->
                    k.contains(targetNormNameForDisplay) || targetNormNameForDisplay.contains(k)
                }?.value
        }

        val MAX_ITEMS = 4
        val results = ArrayList<EpgListing>(MAX_ITEMS)
        val programParser = Xml.newPullParser().apply { setInput(xmlText.reader()) }

        var currentTitle = ""
        var currentDesc = ""
        var programChannelId = ""
        var programStartStr: String? = null
        var programEndStr: String? = null

        // Reading stops once four listings are collected, so later programmes are never parsed.
        while (results.size < MAX_ITEMS) {
            val event = programParser.next()
            if (event == XmlPullParser.END_DOCUMENT) break

            when (event) {
                XmlPullParser.START_TAG -> {
                    when (programParser.name) {
                        "programme" -> {
                            programChannelId = programParser.getAttributeValue(null, "channel") ?: ""
                            programStartStr = programParser.getAttributeValue(null, "start")
                            // A missing stop attribute stays null and becomes 0 in parseEpgTime.
                            programEndStr = programParser.getAttributeValue(null, "stop")
                            currentTitle = ""
                            currentDesc = ""
                        }
                        "title" -> currentTitle = programParser.nextText()?.trim().orEmpty()
                        "desc"  -> currentDesc  = programParser.nextText()?.trim().orEmpty()
                    }
                }
                XmlPullParser.END_TAG -> {
                    if (programParser.name == "programme") {
                        val startTs = parseEpgTime(programStartStr)
                        val endTs = parseEpgTime(programEndStr)
                        // This is a strict equality check against the resolved id, and the
                        // programme's channel attribute is not trimmed.
                        val channelOk = !targetEpgChannelId.isNullOrEmpty() && programChannelId == targetEpgChannelId

                        // A programme is kept if it has a start and is either airing (already
                        // started, with no end or an end not before now) or starting now or later.
                        // With now=1000: 900–1100 is kept, 900–950 is dropped, and 1200 is kept.
                        val isRelevant = startTs > 0 &&
                                ((startTs <= nowSec && (endTs == 0L || endTs >= nowSec)) || startTs >= nowSec)

                        if (channelOk && isRelevant) {
                            val startStr = formatEpgTime(startTs)
                            val endStr = if (endTs > 0) formatEpgTime(endTs) else ""
                            results.add(
                                EpgListing(
                                    id = "${targetEpgChannelId}_$startTs",
                                    title = currentTitle,
                                    startTime = startStr,
                                    endTime = endStr,
                                    description = currentDesc,
                                    startTimestamp = startTs,
                                    endTimestamp = endTs
                                )
                            )
                        }

                        // Reset para o próximo <programme>
                        programChannelId = ""
                        currentTitle = ""
                        currentDesc = ""
                        programStartStr = null
                        programEndStr = null
                    }
                }
            }
        }

        return results
    }

    /**
     * Returns epoch seconds, or 0 for null, blank or unparseable text; parseEpg treats 0 as "no
     * time".
     */
    fun parseEpgTime(timeStr: String?): Long {
        if (timeStr.isNullOrBlank()) return 0L
        val cleanStr = timeStr.trim()
        for (sdf in epgDateFormats) {
            try {
                // Sem fuso no texto, o formato com " Z" é ignorado
                if (!cleanStr.contains("+") && !cleanStr.contains("-") && sdf.toPattern().contains(" Z")) continue
                // Text without an offset is read as UTC; with the zoned pattern, an offset in the
                // text overrides this.
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                // DateFormat.parse may stop before the end of the text, so trailing characters
                // after a matched pattern are ignored.
                sdf.parse(cleanStr)?.let { return it.time / 1000L }
            } catch (_: Exception) {}
        }
        // As a fallback, only the first 14 characters are parsed as UTC, so any offset in an
        // unexpected form is dropped.
        return try {
            SimpleDateFormat("yyyyMMddHHmmss", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.parse(cleanStr.take(14))?.time?.div(1000L) ?: 0L
        } catch (_: Exception) { 0L }
    }

    /**
     * Input is in seconds and format expects milliseconds; output uses the device's default zone
     * and locale.
     */
    fun formatEpgTime(timestamp: Long): String {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            sdf.timeZone = TimeZone.getDefault()
            sdf.format(timestamp * 1000L)
        } catch (_: Exception) { "" }
    }
}
