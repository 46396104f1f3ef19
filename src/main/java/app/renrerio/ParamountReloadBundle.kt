package app.renrerio

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

/**
 * Base lists and filtered lists of one reload.
 */
data class ParamountReloadBundle(
    val vodBase: List<VodStream>,
    val seriesBase: List<Series>,
    val vodFiltered: List<VodStream>,
    val seriesFiltered: List<Series>,
    val providerVodCats: Int,
    val providerSeriesCats: Int,
    val usedFallbackVod: Boolean,
    val usedFallbackSeries: Boolean
)
