/*
 * Works out what a selected category shows. For kind 0 it passes the category to a KidsFragment.
 * For any other kind it collects the StarFragment's VOD streams in that category, plus the series
 * of the series category whose title best matches. The result is Unit in the first case. In the
 * second it is a Pair of VOD list and series list, and each list falls back to buildVodList or
 * buildSeriesList when nothing matches.
 */
package app.renrerio

import androidx.fragment.app.Fragment
import app.ui.adapters.CategoryItem
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream

class CategoryContentLoader(
    private val fragment: Fragment,
    private val category: CategoryItem,
    private val kind: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        if (kind == 0) {
            // Both casts throw if kind 0 is paired with a fragment that is not a KidsFragment or a
            // category that is not a VodCategory.
            val seriesFragment = fragment as KidsFragment
            val seriesCategory = category as VodCategory
            seriesFragment.selectCategory(seriesCategory)
            return Unit
        }

        val vodFragment = fragment as StarFragment
        val vodCategory = category as VodCategory

        // Matches by categoryId only; an empty result triggers the buildVodList fallback below.
        val matchingVods = vodFragment.vodStreams.filter { it.categoryId == vodCategory.categoryId }

        val targetTitle = vodCategory.categoryName.orEmpty()
        val targetNorm = StarFragment.normalizeTitle(targetTitle)
        // Series category whose normalized title is at most one edit away from the VOD category's
        val emptyCategory = if (targetNorm.isBlank()) {
            null
        } else {
            var bestDistance = Int.MAX_VALUE
            var bestCategory: SeriesCategory? = null
            for (candidate in vodFragment.seriesCategories) {
                val candidateTitle = candidate.categoryName.orEmpty()
                val candidateNorm = StarFragment.normalizeTitle(candidateTitle)
                val distance = StarFragment.titleDistance(targetNorm, candidateNorm)
                // Strict < keeps the first candidate on ties, so distances 3, 1, 1 pick the second
                // category. An empty seriesCategories leaves bestDistance at Int.MAX_VALUE, which
                // gives null.
                if (distance < bestDistance) {
                    bestDistance = distance
                    bestCategory = candidate
                }
            }
            if (bestDistance <= 1) bestCategory else null
        }

        val matchingSeries = if (emptyCategory == null) {
            emptyList()
        } else {
            vodFragment.seriesItems.filter { it.categoryId == emptyCategory.categoryId }
        }

        val vodFinal = if (matchingVods.isEmpty()) {
            vodFragment.buildVodList()
        } else {
            matchingVods
        }

        val seriesFinal = if (matchingSeries.isEmpty()) {
            vodFragment.buildSeriesList()
        } else {
            matchingSeries
        }

        return vodFinal to seriesFinal
    }
}
