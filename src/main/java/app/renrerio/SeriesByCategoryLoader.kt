/*
 * Builds the movie and series lists shown for one series category. Series are matched by category
 * id, and movies by the VOD category whose normalised name lies nearest the series category's
 * name. If either match comes up empty, the full list from the fragment is used in its place.
 */
package app.renrerio

import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream

internal class SeriesByCategoryLoader(
    val fragment: StarFragment,
    val category: SeriesCategory,
    val categoryId: String,
) : Function0<Pair<List<VodStream>, List<Series>>> {
    override fun invoke(): Pair<List<VodStream>, List<Series>> {
        // Series are matched by exact category id.
        val seriesFiltered = fragment.seriesItems.filter { it.categoryId == categoryId }
        // VOD category whose normalized name is closest, accepted only within a distance of 1
        val vodCategory = StarFragment.normalizeTitle(category.categoryName ?: "")
            .takeIf { it.isNotBlank() }
            ?.let { target ->
                var closest: VodCategory? = null
                var closestDistance = Int.MAX_VALUE
                for (candidate in fragment.vodCategories) {
                    val distance = StarFragment.titleDistance(target, StarFragment.normalizeTitle(candidate.categoryName ?: ""))
                    // The strict comparison keeps the first candidate on a tie, so vodCategories
                    // order decides between equally close names.
                    if (distance < closestDistance) {
                        closest = candidate
                        closestDistance = distance
                    }
                }
                // For example, a distance of 1 is accepted, while 2 leaves no VOD category and so
                // no filtered movies.
                if (closestDistance <= 1) closest else null
            }
        val vodFiltered = if (vodCategory != null) {
            fragment.vodStreams.filter { it.categoryId == vodCategory.categoryId }
        } else {
            emptyList()
        }
        // Empty filters fall back to the fragment's full lists, so the screen is never left blank
        // just because nothing matched.
        return Pair(
            if (vodFiltered.isEmpty()) fragment.buildVodList() else vodFiltered,
            if (seriesFiltered.isEmpty()) fragment.buildSeriesList() else seriesFiltered,
        )
    }
}
