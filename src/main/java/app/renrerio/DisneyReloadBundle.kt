/*
 * Holds the result of one Disney reload: the full and filtered film and series lists, the
 * providerVodCats and providerSeriesCats numbers, and whether each kind used a fallback.
 */
package app.renrerio

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

/**
 * Because this is a data class, equals, hashCode and copy cover all eight fields, including the
 * lists.
 */
data class DisneyReloadBundle(
    val vod: List<VodStream>,
    val series: List<Series>,
    val vodFiltered: List<VodStream>,
    val seriesFiltered: List<Series>,
    val providerVodCats: Int,
    val providerSeriesCats: Int,
    val usedFallbackVod: Boolean,
    val usedFallbackSeries: Boolean
) {
    /**
     * Prints the name "ReloadBundle", not the class name, and every list in full, so output grows
     * with catalog size.
     */
    override fun toString(): String =
        "ReloadBundle(vod=$vod, series=$series, vodFiltered=$vodFiltered, seriesFiltered=$seriesFiltered" +
            ", providerVodCats=$providerVodCats, providerSeriesCats=$providerSeriesCats" +
            ", usedFallbackVod=$usedFallbackVod, usedFallbackSeries=$usedFallbackSeries)"
}
