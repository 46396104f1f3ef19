/*
 * Collapses stream variants of one channel to a single name by stripping trailing quality tags.
 */
package com.example.unitv.utils

// Logical channel name: a stream name without its quality tag ("Globo FHD" -> "Globo").
object ChannelNames {
    /**
     * The regex is case-insensitive, repeated and anchored at the end, so "Globo FHD H265" loses
     * both tags while a tag in the middle of a name stays.
     */
    private val quality = Regex("(?i)(\\s+(SD|HD|FHD|UHD|4K|H265|HEVC))+\\s*$")

    @JvmStatic
    fun logicalName(name: String?): String = quality.replace(name.orEmpty(), "").trim()
}
