/*
 * Fills the detail fragment from its loaded series info, keeping each text field's current value
 * when the info has none. Seasons are listed in numeric order and the first season's episodes are
 * shown at once.
 */
package app.renrerio

import app.ui.adapters.LiveChannelAdapter
import androidx.recyclerview.widget.LinearLayoutManager

class SeriesDetailBinder(
    private val fragment: SeriesDetailFragment,
) {
    fun bind() {
        val info = fragment.seriesInfo ?: return
        fragment.txtName.text = info.info.name
        fragment.txtPlot.text = info.info.plot ?: fragment.txtPlot.text
        fragment.txtGenre.text = info.info.genre ?: fragment.txtGenre.text
        fragment.txtCast.text = info.info.cast ?: fragment.txtCast.text
        fragment.txtRating.text = info.info.rating ?: fragment.txtRating.text
        fragment.txtYear.text = info.info.releaseDate ?: fragment.txtYear.text

        val episodes = info.episodes
        if (!episodes.isNullOrEmpty()) {
            // Numeric sort: "1","10","2" becomes "1","2","10"; non-numeric keys give null and sort
            // first.
            val seasons = episodes.keys.sortedWith(compareBy<String> { it.toIntOrNull() })
            val seasonAdapter =
                LiveChannelAdapter(seasons) { selected ->
                    fragment.showEpisodes(episodes[selected])
                }
            fragment.rvTemporadas.layoutManager = LinearLayoutManager(fragment.requireContext())
            fragment.rvTemporadas.adapter = seasonAdapter
            fragment.rvTemporadas.setHasFixedSize(false)
            fragment.showEpisodes(episodes[seasons.first()])
        }
    }
}
