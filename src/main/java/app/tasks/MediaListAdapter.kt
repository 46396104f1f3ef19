/*
 * Serves five list layouts from one RecyclerView adapter, with the layout chosen by `kind` when
 * the adapter is built. The kinds are live channel names, an interleaved series and VOD grid, a
 * sectioned list of headers, films and series, and numbered rows of series or of films. The three
 * untyped fields hold different things in each kind, so every override switches on `kind` and
 * casts them. Because of this, item count, ids, view types, holder creation, binding and recycling
 * must all read the fields the same way for a given kind, or the casts throw.
 */
package app.tasks

import android.app.Dialog
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.activities.MainActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.ImageLoader
import com.example.unitv.utils.ItemClickListener
import app.ui.adapters.CoverTitleViewHolder
import app.ui.adapters.EpisodeCompactViewHolder
import app.ui.adapters.EpisodeViewHolder
import app.ui.adapters.GridKeyListener
import app.ui.adapters.HeaderItem
import app.ui.adapters.ListItem
import app.ui.adapters.SeriesClickListener
import app.ui.adapters.SeriesItem
import app.ui.adapters.SeriesViewHolder
import app.ui.adapters.ThumbTitleViewHolder
import app.ui.adapters.TitleViewHolder
import app.ui.adapters.VodClickListener
import app.ui.adapters.VodItem
import app.ui.adapters.VodKeyListener
import app.ui.adapters.VodStreamViewHolder

class MediaListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Fixed for the life of the adapter. It is 0, 3 or 4 from the dedicated constructors, or
     * whatever value the caller passed to the callback constructor.
     */
    val kind: Int
    /**
     * Holds a list of LiveStream in kind 0, the series click callback in kind 1, the mixed header,
     * film and series list in kind 2, and a list of Series or VodStream in kinds 3 and 4. It is
     * the only mutable field, and in kinds 2 to 4 it starts empty, so no rows appear until it is
     * reassigned.
     */
    var data: Any?
    val onClick: Any?
    val selectedIds: Any?

    constructor(
        items: List<LiveStream>,
        mainActivity: MainActivity,
        dialog: Dialog?
    ) {
        // This constructor does not turn on stable ids, unlike the others, so kind 0 falls back to
        // the default getItemId.
        this.kind = 0
        this.data = items
        this.onClick = mainActivity
        this.selectedIds = dialog
    }

    // kind 1 interleaves series and VOD items; kind 2 shows headers, VOD and series
    constructor(
        onItemClick: Function1<*, *>,
        onItemSelect: Function1<*, *>,
        kind: Int
    ) {
        this.kind = kind
        // The two callbacks land in different fields per kind. In kind 2, onItemClick handles
        // films and onItemSelect handles series; in any other kind, onItemClick handles series and
        // onItemSelect handles films.
        if (kind == 2) {
            this.data = emptyList<Any>()
            this.onClick = onItemClick
            this.selectedIds = onItemSelect
        } else {
            this.data = onItemClick
            this.onClick = onItemSelect
            this.selectedIds = ArrayList<ListItem>()
        }
        setHasStableIds(true)
    }

    constructor(
        onItemClick: ItemClickHandler
    ) {
        kind = 3
        data = emptyList<Series>()
        this.onClick = onItemClick
        // Bind indexes these ten entries by row position, clamped to 0..9, and passes the chosen
        // entry to setImageResource.
        this.selectedIds = intArrayOf(
            2131231154, 2131231156, 2131231157,
            2131231158, 2131231159, 2131231160,
            2131231161, 2131231162, 2131231163, 2131231155
        )
        setHasStableIds(true)
    }

    constructor(
        onItemClick: ItemClickHandler,
        p: Byte
    ) {
        // The Byte argument only picks this overload; its value is never read.
        kind = 4
        data = emptyList<VodStream>()
        this.onClick = onItemClick
        this.selectedIds = intArrayOf(
            2131231154, 2131231156, 2131231157,
            2131231158, 2131231159, 2131231160,
            2131231161, 2131231162, 2131231163, 2131231155
        )
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return when (kind) {
            0 -> (data as List<*>).size
            // In kind 1, `data` holds a callback, so the row count comes from the interleaved list
            // in `selectedIds`.
            1 -> (selectedIds as ArrayList<*>).size
            else -> (data as List<*>).size
        }
    }

    override fun getItemId(position: Int): Long {
        return when (kind) {
            // Series get odd ids and films get even ids. For example, seriesId 7 becomes 15 and
            // streamId 7 becomes 14.
            1 -> when (val item = (selectedIds as ArrayList<ListItem>)[position]) {
                is SeriesItem -> ((item.series.seriesId.toLong() shl 1) or 1L)
                is VodItem -> (item.stream.streamId.toLong() shl 1)
            }
            // Same one-bit shift as kind 1, so a film and a series with equal ids stay apart.
            2 -> when (val item = (data as List<*>)[position]) {
                is HeaderItem -> "header:${item.title}".hashCode().toLong()
                is VodStream -> (item.streamId.toLong() shl 1)
                is Series -> ((item.seriesId.toLong() shl 1) or 1L)
                else -> RecyclerView.NO_ID
            }
            // Kinds 3 and 4 hold a single item type, so the raw ids are used without a shift.
            3 -> (data as List<Series>)[position].seriesId.toLong()
            4 -> (data as List<VodStream>)[position].streamId.toLong()
            else -> super.getItemId(position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (kind) {
            // Kind 1 numbers series 1 and films 2, while kind 2 uses 0 for headers, 1 for films
            // and 2 for series. onCreateViewHolder relies on each numbering. Every other kind
            // returns the default type.
            1 -> when ((selectedIds as ArrayList<ListItem>)[position]) {
                is SeriesItem -> 1
                is VodItem -> 2
            }
            2 -> when ((data as List<*>)[position]) {
                is HeaderItem -> 0
                is VodStream -> 1
                is Series -> 2
                else -> throw IllegalArgumentException("Tipo de item desconhecido na posição $position")
            }
            else -> super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (kind) {
            0 -> {
                // Kind 0 reuses the platform single-line layout, restyled to white 16sp text to
                // match PlaylistNameAdapter.
                val view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false)
                val tv = view.findViewById<TextView>(android.R.id.text1)
                tv.setTextColor(Color.WHITE)
                tv.textSize = 16f
                SimpleTextHolder(view)
            }
            1 -> {
                // Any view type other than 1 gets the film cover holder.
                if (viewType == 1) {
                    val v = inflater.inflate(R.layout.item_media_series, parent, false)
                    SeriesViewHolder(v)
                } else {
                    val v = inflater.inflate(R.layout.item_media_cover, parent, false)
                    VodStreamViewHolder(v)
                }
            }
            2 -> {
                when (viewType) {
                    0 -> {
                        val v = inflater.inflate(R.layout.item_media_header, parent, false)
                        TitleViewHolder(v)
                    }
                    1 -> {
                        val v = inflater.inflate(R.layout.item_media_cover, parent, false)
                        CoverTitleViewHolder(v)
                    }
                    2 -> {
                        val v = inflater.inflate(R.layout.item_media_series_mini, parent, false)
                        ThumbTitleViewHolder(v)
                    }
                    else -> throw IllegalArgumentException("viewType inválido: $viewType")
                }
            }
            3 -> {
                val view = inflater.inflate(R.layout.item_number_serieslist, parent, false)
                EpisodeViewHolder(view)
            }
            else -> {
                // This branch shares its layout with kind 3 but uses the compact holder. It serves
                // kind 4 and any kind not matched above.
                val view = inflater.inflate(R.layout.item_number_serieslist, parent, false)
                EpisodeCompactViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (kind) {
            0 -> {
                val view = (holder as SimpleTextHolder).itemView
                val stream = (data as List<LiveStream>)[position]
                view.findViewById<TextView>(android.R.id.text1).text = stream.name

                // A new click listener is created on each bind, carrying the bound stream, the
                // activity and the optional dialog.
                view.setBackgroundResource(R.drawable.item_main_list_z_index_selector)
                view.isFocusable = true
                view.setOnClickListener(MainItemClickListener(onClick as MainActivity, stream, 0, selectedIds as Dialog?))
            }
            1 -> {
                when (val item = (selectedIds as ArrayList<ListItem>)[position]) {
                    is SeriesItem -> (holder as SeriesViewHolder).bindSeries(item.series, data as (Series) -> Unit)
                    is VodItem -> (holder as VodStreamViewHolder).bindStream(item.stream, onClick as (VodStream) -> Unit)
                }
            }
            2 -> {
                // Branches on the type the holder was created with, so the cast below matches the
                // holder's class.
                when (holder.itemViewType) {
                    0 -> {
                        val h = holder as TitleViewHolder
                        val headerItem = (data as List<*>)[position] as HeaderItem
                        h.titleView.text = headerItem.title
                    }
                    1 -> {
                        val h = holder as CoverTitleViewHolder
                        val item = (data as List<*>)[position] as VodStream
                        val callback = onClick as (VodStream) -> Unit
                        h.titleView.text = item.name
                        ImageLoader.loadImage(h.imageView, item.streamIcon)

                        // Film cells are made focusable in touch mode and get focus and key
                        // listeners. onViewRecycled removes these listeners again.
                        h.itemView.setOnClickListener(VodClickListener(callback, item, 0))
                        h.itemView.isFocusable = true
                        h.itemView.isFocusableInTouchMode = true
                        h.itemView.onFocusChangeListener = FocusChangeListener(4)
                        h.itemView.setOnKeyListener(VodKeyListener(h, position))
                    }
                    2 -> {
                        val h = holder as ThumbTitleViewHolder
                        val item = (data as List<*>)[position] as Series
                        val callback = selectedIds as (Series) -> Unit
                        h.titleView.text = item.name
                        ImageLoader.loadImage(h.thumbView, item.cover)
                        // Series cells only get a click listener, so recycling only has to clear
                        // that listener and the thumbnail.
                        h.itemView.setOnClickListener(SeriesClickListener(callback, item, 0))
                    }
                    else -> {}
                }
            }
            3 -> {
                val item = (data as List<Series>)[position]
                val imageIds = selectedIds as IntArray
                val itemClickHandler = onClick as ItemClickHandler
                val h = holder as EpisodeViewHolder
                // Rows past the tenth reuse the last entry. For example, position 12 is clamped to
                // index 9.
                h.icon.setImageResource(imageIds[position.coerceIn(0, 9)])
                // A missing, blank or literal "null" rating (in any case) hides the label. A
                // rating of " 7.2 " shows as "★ 7.2".
                val rating = item.rating?.trim().orEmpty()
                h.title.apply {
                    if (rating.isEmpty() || rating.equals("null", ignoreCase = true)) {
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                        text = "★ $rating"
                    }
                }
                ImageLoader.loadImage(h.logo, item.cover)
                // The divider view, not the whole row, receives the click and key handlers.
                h.divider.setOnClickListener(ItemClickListener(5, itemClickHandler, item))
                h.divider.setOnKeyListener(GridKeyListener(2, itemClickHandler, item))
            }
            else -> {
                val item = (data as List<VodStream>)[position]
                val imageIds = selectedIds as IntArray
                val itemClickHandler = onClick as ItemClickHandler
                val h = holder as EpisodeCompactViewHolder
                // Uses the same clamping and rating rules as kind 3, with film icons and different
                // listener codes.
                h.icon.setImageResource(imageIds[position.coerceIn(0, 9)])
                val rating = item.rating?.trim().orEmpty()
                h.title.apply {
                    if (rating.isEmpty() || rating.equals("null", ignoreCase = true)) {
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                        text = "★ $rating"
                    }
                }
                ImageLoader.loadImage(h.logo, item.streamIcon)
                h.divider.setOnClickListener(ItemClickListener(6, itemClickHandler, item))
                h.divider.setOnKeyListener(GridKeyListener(3, itemClickHandler, item))
            }
        }
    }

    /**
     * Clears listeners and images from reused views so a recycled row does not act on, or show,
     * its previous item. Kinds 0 and 1 need no cleanup here.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (kind) {
            2 -> {
                if (holder is CoverTitleViewHolder) {
                    val v = holder.itemView
                    v.setOnClickListener(null)
                    v.setOnKeyListener(null)
                    v.onFocusChangeListener = null
                    // Resets any scale left on the view when it was last focused.
                    v.scaleX = 1f
                    v.scaleY = 1f
                    ImageLoader.clearImage(holder.imageView)
                } else if (holder is ThumbTitleViewHolder) {
                    holder.itemView.setOnClickListener(null)
                    ImageLoader.clearImage(holder.thumbView)
                }
            }
            3 -> {
                val h = holder as EpisodeViewHolder
                h.divider.setOnClickListener(null)
                h.divider.setOnKeyListener(null)
                ImageLoader.clearImage(h.logo)
            }
            4 -> {
                val h = holder as EpisodeCompactViewHolder
                h.divider.setOnClickListener(null)
                h.divider.setOnKeyListener(null)
                ImageLoader.clearImage(h.logo)
            }
        }
    }

    // Alternates series and VOD entries, capped at 1000 items
    fun setContent(seriesList: List<Series>, vodList: List<VodStream>) {
        // Only valid in the interleaved mode. In kind 2, `selectedIds` holds a callback and in
        // kinds 3 and 4 an IntArray, so this cast throws.
        val list = selectedIds as ArrayList<ListItem>
        list.clear()

        val limitedSeries = seriesList.take(1000)
        val limitedVod = vodList.take(1000)
        var seriesIndex = 0
        var vodIndex = 0
        var addSeries = true

        // Each pass adds exactly one item, because the loop only runs while one source still has
        // entries. When one source runs out, the other fills the remaining turns. For example, 3
        // series and 1 film give S1, V1, S2, S3.
        while ((seriesIndex < limitedSeries.size || vodIndex < limitedVod.size) && list.size < 1000) {
            if (addSeries) {
                if (seriesIndex < limitedSeries.size) {
                    list.add(SeriesItem(limitedSeries[seriesIndex++]))
                } else if (vodIndex < limitedVod.size) {
                    list.add(VodItem(limitedVod[vodIndex++]))
                }
            } else {
                if (vodIndex < limitedVod.size) {
                    list.add(VodItem(limitedVod[vodIndex++]))
                } else if (seriesIndex < limitedSeries.size) {
                    list.add(SeriesItem(limitedSeries[seriesIndex++]))
                }
            }
            // The turn flips even after a fallback, so alternation resumes as soon as both sources
            // have items again.
            addSeries = !addSeries
        }
        // The whole list is rebuilt, so every row is rebound.
        notifyDataSetChanged()
    }

    fun refresh() = notifyDataSetChanged()
}
