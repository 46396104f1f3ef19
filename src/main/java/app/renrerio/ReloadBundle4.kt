/*
 * Holds one reload's results: the provider lists, their query-filtered versions, the
 * providerVodCats and providerSeriesCats values, and a flag per list for the generic fallback.
 */
package app.renrerio

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

/**
 * As a data class, its equals and hashCode compare all eight fields, including list contents.
 */
data class ReloadBundle4(
    val vod: List<VodStream>,
    val series: List<Series>,
    val vodFiltered: List<VodStream>,
    val seriesFiltered: List<Series>,
    val providerVodCats: Int,
    val providerSeriesCats: Int,
    val usedFallbackVod: Boolean,
    val usedFallbackSeries: Boolean
) {
    // Representação textual com o nome "ReloadBundle"
    override fun toString(): String =
        "ReloadBundle(vod=$vod, series=$series, vodFiltered=$vodFiltered, seriesFiltered=$seriesFiltered" +
                ", providerVodCats=$providerVodCats, providerSeriesCats=$providerSeriesCats" +
                ", usedFallbackVod=$usedFallbackVod, usedFallbackSeries=$usedFallbackSeries)"
}
