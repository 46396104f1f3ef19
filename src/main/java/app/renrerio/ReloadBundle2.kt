package app.renrerio

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

/**
 * Source lists may be null, while the filtered lists are never null.
 */
data class ReloadBundle2(
    val vod: List<VodStream>?,
    val series: List<Series>?,
    val vodFiltered: List<VodStream>,
    val seriesFiltered: List<Series>,
    val providerVodCats: Int,
    val providerSeriesCats: Int,
    val usedFallbackVod: Boolean,
    val usedFallbackSeries: Boolean
)
