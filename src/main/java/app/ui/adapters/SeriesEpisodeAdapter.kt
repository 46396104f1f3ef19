/*
 * Binds a RecyclerView to either series cards or episode rows with resume progress, and the mode
 * stays fixed for the adapter's life. The series constructor starts with an empty items list and
 * stable ids, so nothing shows until items is reassigned. The episode constructor receives its
 * list and a RowClickCallback up front. In episode mode, binding reads the saved playback position
 * and duration from the "series_resume" preferences to draw a progress bar, then attaches a click
 * listener that carries the episode. Recycling resets series holders so that a reused card starts
 * without listeners, progress or image.
 */
package app.ui.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.models.Episode
import com.example.unitv.models.Series
import com.example.unitv.utils.ImageLoader
import com.example.unitv.utils.ItemClickListener
import com.squareup.picasso.Picasso

/**
 * Works in one fixed mode chosen by the constructor. The mode, not the per-item view type, picks
 * the layout, the binding and the item ids. items must hold Series in series mode and Episode
 * in episode mode, or the casts during binding throw.
 */
class SeriesEpisodeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    companion object {
        private const val VIEW_TYPE_EPISODE = 0
        private const val VIEW_TYPE_SERIES = 1
    }
    /**
     * Set once by each constructor. onCreateViewHolder, getItemId, onBindViewHolder and
     * onViewRecycled all branch on this field instead of on the view type RecyclerView passes in.
     */
    val viewType: Int
    var items: List<Any>
    /**
     * Holds the series callback in series mode and the RowClickCallback in episode mode. The
     * episode constructor's assignment compiles only because RowClickCallback is assignable to
     * this function type.
     */
    val clickListener: (Series) -> Unit
    constructor(clickListener: (Series) -> Unit) {
        viewType = VIEW_TYPE_SERIES
        items = emptyList()
        this.clickListener = clickListener
        // Stable ids come from getItemId, which returns each series' seriesId, so every seriesId
        // in items must be distinct. Episode mode leaves stable ids off.
        setHasStableIds(true)
    }

    constructor(referenceList: List<Episode>, clickListener: RowClickCallback) {
        viewType = VIEW_TYPE_EPISODE
        items = referenceList
        this.clickListener = clickListener
    }


    /**
     * The viewType parameter shadows the field, which is why the branch reads this.viewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The adapter's mode decides the layout, not the item view type
        return when (this.viewType) {
            VIEW_TYPE_SERIES -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_series_card, parent, false)
                SeriesViewHolder(view)
            }
            else -> {
                // Carregar layout de episódio
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_episode_resume, parent, false)
                ResumeViewHolder(this, view)
            }
        }
    }

    /**
     * Every branch returns the same value, so the count is the size of items in either mode.
     */
    override fun getItemCount(): Int {
        return when (viewType) {
            VIEW_TYPE_EPISODE -> items.size
            VIEW_TYPE_SERIES -> items.size
            else -> items.size
        }
    }

    override fun getItemId(position: Int): Long {
        return when (viewType) {
            VIEW_TYPE_SERIES -> {
                // Ids are looked up only in series mode, where items holds Series; episode mode
                // falls back to the default id.
                val series = items[position] as Series
                series.seriesId.toLong()
            }
            else -> super.getItemId(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            VIEW_TYPE_SERIES -> {
                val seriesHolder = holder as SeriesViewHolder
                val item = items[position] as Series
                seriesHolder.bindSeries(item, clickListener)
            }
            VIEW_TYPE_EPISODE -> {
                val resumeHolder = holder as ResumeViewHolder
                val pair = items[position] as Episode
                // Only the episode constructor sets this mode, and it takes a RowClickCallback, so this cast
                // matches what was stored.
                val episodeClick = clickListener as RowClickCallback
                // Episode info may be null. In that case the plot falls back to a fixed text and
                // no image URL is used.
                val episodeInfo = pair.info
                // For episodeNum 3 and title "Pilot", the row reads "E3: Pilot".
                val episodeTitle = "E${pair.episodeNum}: ${pair.title}"
                resumeHolder.title.text = episodeTitle

                val episodePlot = episodeInfo?.plot ?: "Sinopse não disponível."
                resumeHolder.subtitle.text = episodePlot

                val imageUrl = episodeInfo?.image

                if (!imageUrl.isNullOrBlank()) {
                    // RGB_565 stores two bytes per pixel instead of four and drops alpha. The same
                    // drawable serves as both placeholder and error image.
                    Picasso.get()
                        .load(imageUrl)
                        .placeholder(R.drawable.icon_detected)
                        .error(R.drawable.icon_detected)
                        .config(Bitmap.Config.RGB_565)
                        .into(resumeHolder.icon)
                } else {
                    // Setting the fallback explicitly keeps a reused holder from showing the
                    // previous episode's picture.
                    resumeHolder.icon.setImageResource(R.drawable.icon_detected)
                }

                // The episode id is a string. Non-numeric ids and ids of zero or below hide the
                // bar, since the preference keys are built from the integer.
                val episodeIdInt = pair.id.toIntOrNull()
                val progressView = resumeHolder.itemView
                val progressBar = resumeHolder.progress

                if (episodeIdInt != null && episodeIdInt > 0) {
                    val sp = progressView.context.getSharedPreferences("series_resume", Context.MODE_PRIVATE)
                    // Both values are read as longs, with 0 meaning nothing was saved. If either
                    // is zero, the bar is hidden.
                    val savedMs = sp.getLong("ep_${episodeIdInt}", 0L)
                    val durMs = sp.getLong("dur_ep_${episodeIdInt}", 0L)
                    if (savedMs > 0L && durMs > 0L) {
                        val ratio = savedMs.toDouble() / durMs.toDouble()
                        // Episodes watched past 95% count as finished and hide the bar. For
                        // example, 30000 saved of 120000 gives ratio 0.25 and progress 250, while
                        // 115000 of 120000 is above 114000 and hides it.
                        if (savedMs.toDouble() <= 0.95 * durMs.toDouble()) {
                            // The ratio is scaled to thousandths. coerceIn keeps a tiny nonzero
                            // ratio visible as at least 1.
                            val progress = (ratio * 1000).toInt().coerceIn(1, 1000)
                            progressBar.progress = progress
                            progressBar.visibility = View.VISIBLE
                        } else {
                            progressBar.visibility = View.GONE
                        }
                    } else {
                        progressBar.visibility = View.GONE
                    }
                } else {
                    // Every path sets the visibility, because a recycled holder may still show the
                    // bar from the episode it held before.
                    progressBar.visibility = View.GONE
                }

                // The listener goes on the whole row and carries the episode being bound,
                // replacing any listener left from an earlier binding.
                progressView.setOnClickListener(ItemClickListener(3, episodeClick, pair))

            }
        }
    }

    /**
     * Only series holders are reset here. Episode holders keep their state until the next bind
     * overwrites it.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (viewType) {
            VIEW_TYPE_SERIES -> {
                val seriesHolder = holder as SeriesViewHolder
                seriesHolder.itemView.apply {
                    onFocusChangeListener = null
                    setOnClickListener(null)
                }
                
                // Resetar progress bar
                seriesHolder.progress.apply {
                    visibility = View.GONE
                    progress = 0
                }
                
                ImageLoader.clearImage(seriesHolder.cover)
            }
        }
    }

}
