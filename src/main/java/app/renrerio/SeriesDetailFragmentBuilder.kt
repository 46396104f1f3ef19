/*
 * Creates a SeriesDetailFragment with the series under "serie"; putSerializable requires Series to
 * be Serializable.
 */
package app.renrerio

import android.os.Bundle
import com.example.unitv.models.Series

/** A SeriesDetailFragment for the series, under the "serie" argument. */
class SeriesDetailFragmentBuilder(private val series: Series) {
    fun build() = SeriesDetailFragment().apply {
        arguments = Bundle().apply { putSerializable("serie", series) }
    }
}
