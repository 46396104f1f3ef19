/*
 * Runs one RecyclerView adapter in one of three modes fixed by its constructor: mode 0 lists
 * LogicalChannel groups, mode 1 lists single LiveStream entries, and mode 2 lists season strings.
 * Every override branches on mode and casts data, the holder and the listener to that mode's
 * types, so data must only hold items of the mode's type. Channel and stream lists start empty and
 * are filled through setItems, which diffs against the old list and keeps the selected row by name
 * or stream id. The season list is fixed at construction, and selectPosition moves its highlight
 * and reports the chosen season.
 */
package app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.unitv.R
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel
import com.example.unitv.utils.ChannelClickListener
import com.example.unitv.utils.FavoritesManager

class LiveChannelAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 0, 1 or 2, set once by the constructor; it picks the branch in every override.
     */
    val mode: Int
    /**
     * One untyped field serves all modes; each read casts it to List<LogicalChannel>,
     * List<LiveStream> or List<String> according to mode.
     */
    var data: List<Any> = emptyList()
    /**
     * Index of the highlighted row, or NO_POSITION (-1) when none; each bind sets
     * itemView.isSelected only for the row at this index.
     */
    var selectedPosition = RecyclerView.NO_POSITION
    /**
     * In mode 0 this is a (LogicalChannel) -> Unit, in mode 1 a RowClickCallback and in mode 2 a
     * (String) -> Unit; here only selectPosition reads it, as the season type.
     */
    val listener: Any

    /**
     * Season mode has no stable ids. Only this constructor stores the season callback, which
     * selectPosition requires.
     */
    constructor(items: List<Any>, listener: (String) -> Unit) {
        mode = 2
        this.data = items
        this.listener = listener
        // the first season starts out selected
        selectedPosition = 0
    }

    /**
     * Channel mode starts empty; its stable ids come from each channel's displayName hash, so two
     * channels with the same name share an id.
     */
    constructor(listener: (LogicalChannel) -> Unit) {
        mode = 0
        this.data = emptyList()
        this.listener = listener
        // Must run before any observer is registered, because RecyclerView throws if stable ids
        // change after that.
        setHasStableIds(true)
    }

    /**
     * Single-stream mode starts empty; its stable ids are the stream ids.
     */
    constructor(listener: RowClickCallback) {
        mode = 1
        this.data = emptyList()
        this.listener = listener
        setHasStableIds(true)
    }

    /**
     * Modes 0 and 1 cast before taking the size, but the count is the same as data.size.
     */
    override fun getItemCount(): Int = when (mode) {
        0 -> (data as List<LogicalChannel>).size
        1 -> (data as List<LiveStream>).size
        else -> data.size
    }
    /**
     * A channel's id comes from displayName.hashCode(), so renaming it changes its id. A stream's
     * id is its streamId widened to Long. Seasons get the base class's NO_ID, since stable ids
     * stay off in that mode.
     */
    override fun getItemId(position: Int): Long = when (mode) {
        0 -> (data as List<LogicalChannel>)[position].displayName.hashCode().toLong()
        1 -> (data as List<LiveStream>)[position].streamId.toLong()
        else -> super.getItemId(position)
    }

    /**
     * Full bind: sets text, icon, highlight and favourite badge for the row's mode. The payload
     * overload also calls it when no "fav_changed" payload is present.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> (holder as ChannelViewHolder).let {
                val chan = (data as List<LogicalChannel>)[position]
                // A channel shows the category and icon of its first stream only; with no streams
                // the subtitle is empty and the play icon is used.
                val stream = chan.streams.firstOrNull()
                val title = chan.displayName
                it.title.text = title
                val subtitle: String = stream?.let { s -> "Categoria ID: ${s.categoryId}" } ?: ""
                it.subtitle.text = subtitle
                val iconUrl: String? = stream?.streamIcon
                // A null or blank URL falls back to the bundled play icon, which also replaces any
                // image left from a recycled row.
                if (!iconUrl.isNullOrBlank()) {
                    Glide.with(it.itemView.context).load(iconUrl).fitCenter().dontAnimate().into(it.icon)
                } else {
                    it.icon.setImageResource(R.drawable.ic_play_circle)
                }
                // Evaluated on every bind, so a recycled view does not keep an old highlight.
                it.itemView.isSelected = (position == selectedPosition)
                // Rebuilt on each bind because it captures this holder; its first argument matches
                // the mode.
                it.itemView.setOnFocusChangeListener(ItemFocusListener(0, this, it))
                it.favIcon?.let { test ->
                    val context = it.itemView.context
                    // A channel is a favourite when any of its streams is: with streams 101 and
                    // 102 and only 102 stored, the badge is visible.
                    val isFav = chan.streams.any { FavoritesManager.isLiveFavorite(context, it.streamId.toString()) }
                    test.visibility = if (isFav) View.VISIBLE else View.GONE
                    test.contentDescription = if (isFav) "Canal favorito" else "Canal não favorito"
                }
            }
            // Same as the channel branch, but for one stream, so the favourite test checks only
            // its own streamId.
            1 -> (holder as LiveStreamViewHolder).let {
                val stream = (data as List<LiveStream>)[position]
                val title = stream.name
                it.title.text = title
                val subtitle: String = "Categoria ID: ${stream.categoryId}"
                it.subtitle.text = subtitle
                val iconUrl = stream.streamIcon
                if (!iconUrl.isNullOrBlank()) {
                    Glide.with(it.itemView.context).load(stream.streamIcon).fitCenter().dontAnimate().into(it.icon)
                } else {
                    it.icon.setImageResource(R.drawable.ic_play_circle)
                }
                it.itemView.isSelected = (position == selectedPosition)
                it.itemView.setOnFocusChangeListener(ItemFocusListener(1, this, it))
                it.favIcon?.let { test ->
                    val context = it.itemView.context
                    val isFav = FavoritesManager.isLiveFavorite(context, stream.streamId.toString())
                    test.visibility = if (isFav) View.VISIBLE else View.GONE
                    test.contentDescription = if (isFav) "Canal favorito" else "Canal não favorito"
                }
            }
            else -> (holder as SeasonViewHolder).let {
                // Seasons are shown with a "Temp. " prefix, so "2" appears as "Temp. 2". The focus
                // listener keeps the position from this bind.
                val title = "Temp. ${(data as List<String>)[position]}"
                it.label.text = title
                it.itemView.isSelected = (position == selectedPosition)
                it.itemView.setOnFocusChangeListener(SeasonFocusListener(position, this))
            }
        }
    }

    /**
     * Partial bind: a "fav_changed" payload refreshes only the badge's visibility and leaves
     * title, icon and highlight as they are. Any other or empty payload list falls back to a full
     * bind. Mode 2 defers to the base class, which also ends in a full bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        when (mode) {
            0 -> {
                val viewHolder = holder as ChannelViewHolder
                if (payloads.contains("fav_changed")) {
                    val chan = (data as List<LogicalChannel>)[position]
                    viewHolder.favIcon?.let { favIcon ->
                        val context = viewHolder.itemView.context
                        val isFav = chan.streams.any { FavoritesManager.isLiveFavorite(context, it.streamId.toString()) }
                        favIcon.visibility = if (isFav) View.VISIBLE else View.GONE
                    }
                } else onBindViewHolder(viewHolder, position)
            }
            1 -> {
                val viewHolder = holder as LiveStreamViewHolder
                if (payloads.contains("fav_changed")) {
                    val stream = (data as List<LiveStream>)[position]
                    viewHolder.favIcon?.let { favIcon ->
                        val context = viewHolder.itemView.context
                        val isFav = FavoritesManager.isLiveFavorite(context, stream.streamId.toString())
                        favIcon.visibility = if (isFav) View.VISIBLE else View.GONE
                    }
                } else onBindViewHolder(viewHolder, position)
            }
            else -> super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * viewType is ignored: the mode alone picks the layout and holder class. Modes 0 and 1 share
     * item_live_stream but get holders with different click wiring.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (mode) {
        0 -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_live_stream, parent, false)
            view.isFocusable = true
            view.isFocusableInTouchMode = true
            ChannelViewHolder(this, view)
        }
        1 -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_live_stream, parent, false)
            view.isFocusable = true
            view.isFocusableInTouchMode = true
            LiveStreamViewHolder(this, view)
        }
        else -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_season, parent, false)
            SeasonViewHolder(this, view)
        }
    }

    /**
     * Replaces the list through DiffUtil and carries the selection over by identity, not index. If
     * "News" was selected at 3 and now sits at 5, selectedPosition becomes 5; if it is gone, it
     * becomes NO_POSITION.
     */
    fun setItems(items: List<Any>) = when (mode) {
        0 -> {
            val callback = SetItemsCallback(this, items, 0)
            val old = data as List<LogicalChannel>
            // getOrNull returns null for NO_POSITION or an index past the end, and then no
            // selection is carried over.
            val oldSelected = old.getOrNull(selectedPosition)?.displayName
            // The diff is computed while data still holds the old list.
            val result = DiffUtil.calculateDiff(callback)
            data = items
            selectedPosition = RecyclerView.NO_POSITION
            if (oldSelected != null) {
                val idx = (items as List<LogicalChannel>).indexOfFirst { it.displayName == oldSelected }
                if (idx >= 0) selectedPosition = idx
            }
            // Dispatched after data and selectedPosition are updated, so the binds it triggers see
            // the new list and highlight.
            result.dispatchUpdatesTo(this)
        }
        else -> {
            // This branch reads the data as LiveStream and matches the old selection by streamId.
            val callback = SetItemsCallback(this, items, 1)
            val old = data as List<LiveStream>
            val oldSelectedId = old.getOrNull(selectedPosition)?.streamId
            val result = DiffUtil.calculateDiff(callback)
            data = items
            selectedPosition = RecyclerView.NO_POSITION
            if (oldSelectedId != null) {
                val idx = (items as List<LiveStream>).indexOfFirst { it.streamId == oldSelectedId }
                if (idx >= 0) selectedPosition = idx
            }
            result.dispatchUpdatesTo(this)
        }
    }

    /**
     * NO_POSITION is ignored. Otherwise the old and new rows are rebound so only the new one shows
     * as selected, and the listener then gets that season's string. The casts assume the season
     * constructor.
     */
    fun selectPosition(pos: Int) = when (pos) {
        RecyclerView.NO_POSITION -> Unit
        else -> {
            val previous = selectedPosition
            selectedPosition = pos
            // If pos equals the previous index, the same row is simply rebound twice.
            notifyItemChanged(previous)
            notifyItemChanged(selectedPosition)
            (listener as (String) -> Unit).invoke(data[pos] as String)
        }
    }
}
