package u3

import com.example.unitv.models.Series

/** Series row callback of SeriesEpisodeAdapter. */
typealias c_2 = (Series) -> Unit
