/*
 * Drives the live TV screen. LiveTvViewModel loads categories and streams, and the observers pass
 * them to LiveTvStateHandler. setChannels groups streams into logical channels for the list, and
 * playStream feeds the shared player and publishes the stream for EpgFragment. List taps and
 * player errors also go through LiveTvStateHandler by kind, while the fallback fields track which
 * variation of a channel is playing.
 */
package app.renrerio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.LiveChannelAdapter
import app.ui.categories.CategoryAdapter
import com.example.unitv.R
import com.example.unitv.adapters.Categorizable
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel
import com.example.unitv.utils.ChannelNames
import com.example.unitv.utils.ChannelUtils
import com.example.unitv.utils.FavoritesManager
import com.example.unitv.utils.SessionCaches
import media.MediaEntry
import mediaplayer.VideoPlayerBuilder
import playback.PlayerHolder
import sections.CountrySection
import ui.channellist.ChannelComparator

/**
 * Looks up the screen's views once; a missing id makes construction throw, because each property
 * is non-null.
 */
class LiveTvBinding(val root: View) {
    val player: PlayerView = root.findViewById(R.id.live_player)
    val list: RecyclerView = root.findViewById(R.id.live_list)
    val categories: RecyclerView = root.findViewById(R.id.live_categories)
    val errorView: TextView = root.findViewById(R.id.live_error)
    val contentView: View = root.findViewById(R.id.live_content)
    val progress: View = root.findViewById(R.id.live_progress)
}

enum class FocusArea { CHANNELS }

// Live screen: categories, channels grouped by logical name, player and EPG of the playing channel.
class LiveTvFragment : Fragment() {
    /**
     * Null outside the view's lifetime; helpers reach views through ?. and do nothing then.
     */
    var binding: LiveTvBinding? = null
    val viewModel: LiveTvViewModel by activityViewModels()
    /**
     * Channel taps go to LiveTvStateHandler kind 3, and category taps below go to kind 1.
     */
    val canalAdapter = LiveChannelAdapter { c: LogicalChannel -> LiveTvStateHandler(3, this).invoke(c) }
    val categoriaAdapter = CategoryAdapter(LiveTvStateHandler(1, this))
    var categoryItems: List<Categorizable> = emptyList()
    var selectedCategory: Categorizable? = null
    /**
     * Compared by identity in isCategoryLocked, so only this exact object counts as unlocked.
     */
    var unlockedCategory: Categorizable? = null
    var showingFavorites = false
    var showingAll = false
    var categorySelected = false
    val keepOriginalOrder = false
    /**
     * While this is true, onStop leaves playback running; the launcher result clears it.
     */
    var suppressNext = false
    var focus: FocusArea? = null
    var currentLiveStream: LiveStream? = null
    var currentUrls: Pair<String, String>? = null
    var fallbackActive = false
    /**
     * The variations of the playing channel and the index of the one being tried; playChannel
     * resets them to the first variation.
     */
    var fallbackStreams: List<LiveStream>? = null
    var fallbackIndex = 0
    /**
     * Registered as a property so it exists before the fragment is created, as the result API
     * requires; on return it resumes the last stream.
     */
    val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        suppressNext = false
        currentLiveStream?.let { playStream(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_live_tv, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = LiveTvBinding(view)
        binding = b
        b.categories.layoutManager = LinearLayoutManager(requireContext())
        b.categories.adapter = categoriaAdapter
        b.list.layoutManager = LinearLayoutManager(requireContext())
        b.list.adapter = canalAdapter
        view.findViewById<View>(R.id.live_btn_favorite).setOnClickListener(LiveTvClickListener(0, this))
        view.findViewById<View>(R.id.live_btn_categories).setOnClickListener(LiveTvClickListener(1, this))
        view.findViewById<View>(R.id.live_btn_films).setOnClickListener(LiveTvClickListener(3, this))
        view.findViewById<View>(R.id.live_btn_series).setOnClickListener(LiveTvClickListener(4, this))
        // Added only on first creation; after recreation the child manager restores it, so no
        // second copy appears.
        if (savedInstanceState == null) childFragmentManager.beginTransaction().replace(R.id.live_epg, EpgFragment()).commit()
        viewModel.loading.observe(viewLifecycleOwner) { if (it) b.errorView.setText(R.string.live_loading); LiveTvStateHandler(7, this).invoke(it) }
        viewModel.error.observe(viewLifecycleOwner) { b.errorView.text = it; LiveTvStateHandler(0, this).invoke(it) }
        viewModel.categories.observe(viewLifecycleOwner) { LiveTvStateHandler(5, this).invoke(it) }
        viewModel.liveStreams.observe(viewLifecycleOwner) { LiveTvStateHandler(6, this).invoke(it) }
        // Loaded once; a recreated view finds the value in the activity-shared ViewModel and skips
        // the request.
        if (viewModel.categories.value == null) viewModel.loadCategories(requireContext())
    }

    override fun onStop() {
        super.onStop()
        // Playback stops when the screen is hidden, unless suppressNext was set before leaving.
        if (!suppressNext) stopPlayback()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * The "All" entry is the CountrySection; LiveTvViewModel sends no category id for it.
     */
    fun isAllCategory(category: Categorizable) = category is CountrySection

    fun isAdult(category: Categorizable) = ChannelUtils.isAdult(category.categoryName)

    /**
     * A null category is never locked; a restricted one stays locked unless it is the
     * unlockedCategory object itself.
     */
    fun isCategoryLocked(category: Categorizable?) =
        category != null && category !== unlockedCategory && ChannelUtils.isRestricted(category.categoryName)

    // All streams (or the favourites among them) grouped into logical channels.
    fun setChannels(streams: List<LiveStream>?) {
        val ctx = context ?: return
        // Uses the given streams, else viewModel.items from loadCategories, else the session's
        // liveStreams.
        val source = streams ?: viewModel.items.value ?: SessionCaches.liveStreams
        // Favourites are matched by stream id as a string.
        val shown = if (showingFavorites) source.filter { FavoritesManager.isLiveFavorite(ctx, it.streamId.toString()) } else source
        // Grouping by the lowercased logical name merges names that differ only in case; for
        // example, "Canal Um" and "CANAL UM" form one channel named after the first stream.
        val channels = shown.groupBy { ChannelNames.logicalName(it.name).lowercase() }.values
            .map { LogicalChannel(ChannelNames.logicalName(it.first().name), it) }
            .sortedWith(ChannelComparator(9))
        canalAdapter.setItems(channels)
    }

    fun showItems(streams: List<LiveStream>) = setChannels(streams)

    fun refreshChannels() = canalAdapter.notifyDataSetChanged()

    fun onCategoryApplied() { binding?.list?.scrollToPosition(0) }

    fun playChannel(channel: LogicalChannel) {
        // Every group from setChannels has at least one stream, so streams[0] exists; an empty
        // channel would throw.
        fallbackStreams = channel.streams
        fallbackIndex = 0
        fallbackActive = true
        playStream(channel.streams[0])
    }

    fun playStream(stream: LiveStream) {
        // Only the first URL is played; the whole pair is kept in currentUrls.
        val urls = ChannelUtils.liveUrls(requireContext(), stream.streamId)
        currentLiveStream = stream
        currentUrls = urls
        // The player lives in PlayerHolder across screens, and the listener is added only when the
        // player is built, so replays do not stack listeners.
        val player = PlayerHolder.player ?: VideoPlayerBuilder(requireContext()).build().also {
            it.listeners.add(LivePlayerListener(this))
            PlayerHolder.player = it
        }
        binding?.player?.player = player
        player.setItems(listOf(MediaEntry.fromUri(urls.first)))
        player.prepare()
        player.setPlayWhenReady(true)
        // Publishing the stream makes EpgFragment load its guide.
        viewModel.epgStream.value = stream
    }

    fun stopPlayback() = PlayerHolder.release()

    fun showLoading() { binding?.progress?.visibility = View.VISIBLE }

    fun hideLoading() { binding?.progress?.visibility = View.GONE }
}

// Player errors of the live screen go to the variation fallback (state kind 4).
internal class LivePlayerListener(val fragment: LiveTvFragment) : mediaplayer.VideoPlayer.Listener {
    /**
     * A null message becomes a fixed Portuguese text before it reaches the handler.
     */
    override fun onError(error: Exception) = LiveTvStateHandler(4, fragment).invoke(error.message ?: "Erro ao reproduzir o canal")
}
