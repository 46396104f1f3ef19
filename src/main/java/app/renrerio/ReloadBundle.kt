/*
 * Groups the full and filtered VOD and series lists, the provider category counts, and a flag for
 * whether each side used a fallback.
 */
package app.renrerio

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

data class ReloadBundle(
      val vod: List<VodStream>,
      val series: List<Series>,
      val vodFiltered: List<VodStream>,
      val seriesFiltered: List<Series>,
      val providerVodCats: Int,
      val providerSeriesCats: Int,
      val usedFallbackVod: Boolean,
      val usedFallbackSeries: Boolean
)
