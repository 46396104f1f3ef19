/*
 * Receives the live TV screen's view-model events, with the kind code picking how the value is
 * cast and handled. It covers messages, category selection behind an optional PIN, channel clicks
 * that either replay full-screen or start playback, playback errors that step through fallback
 * streams, the category list build and the loading state. It reads and mutates LiveTvFragment
 * fields directly, so the fragment's binding, adapters and launcher must already be set up.
 */
package app.renrerio

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.adapters.Categorizable
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LogicalChannel
import com.example.unitv.utils.ChannelNames
import com.example.unitv.utils.ChannelUtils
import com.example.unitv.utils.PinForAction
import playback.PlayerHolder
import sections.CountrySection
import tasks.LiveUpdateApplier

internal class LiveTvStateHandler(
    val kind: Int,
    val fragment: LiveTvFragment,
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> { val msg = value as String; Toast.makeText(fragment.context, msg, Toast.LENGTH_LONG).show() }
            // Kinds 1 and 2 differ only in the flag passed to the deferred update; locked
            // categories run it only through the PIN request with action 5.
            1, 2 -> { val category = value as Categorizable
            val applySelection = DeferredCategoryUpdate(fragment, category, kind == 2)
            if (fragment.isCategoryLocked(category)) {
                ChannelUtils.requestPin(fragment.requireActivity(), PinForAction(5, applySelection, fragment))
            } else {
                applySelection.invoke()
            } }
            // A channel click is compared against the stream now playing by logical name, ignoring
            // case.
            3 -> { val stream = value as LogicalChannel; val current = fragment.currentLiveStream
            if (current != null && ChannelNames.logicalName(current.name).equals(stream.displayName, ignoreCase = true)) {
                // the channel already playing is reopened in the full-screen player
                val urls = fragment.currentUrls
                if (urls != null) {
                    // Captures the playback position before stopping, so the full-screen player
                    // can resume from it; with no attached player it starts at 0.
                    val position = fragment.binding!!.player.player?.currentPosition ?: 0L
                    fragment.stopPlayback()
                    // suppressNext is set before the player view is detached, so the fragment can
                    // tell that this stop came from the hand-off.
                    fragment.suppressNext = true
                    if (PlayerHolder.player != null) fragment.binding!!.player.player = null
                    val intent = Intent(fragment.activity, PlayerActivity::class.java).apply {
                        putExtra("extra_primary_url", urls.first)
                        putExtra("extra_fallback_url", urls.second)
                        putExtra("extra_start_position", position)
                    }
                    fragment.launcher.launch(intent)
                }
            } else {
                if (stream.streams.isNotEmpty()) {
                    val channelName = stream.displayName
                    // The PIN is required if the selected category is locked, the channel name is
                    // restricted, or any of its stream names is restricted.
                    val isBlocked = fragment.isCategoryLocked(fragment.selectedCategory) || ChannelUtils.isRestricted(channelName) || stream.streams.any { ChannelUtils.isRestricted(it.name) }
                    if (isBlocked) { ChannelUtils.requestPin(fragment.requireActivity(), PinForAction(6, fragment, stream)) } else fragment.playChannel(stream)
                }
            } }
            // With a fallback active, each failure advances to the next variant: with three
            // streams and index 0, failures play index 1, then 2, then reset the fallback state
            // and show a toast.
            4 -> { val msg = value as String; fragment.binding!!.errorView.visibility = View.GONE; fragment.hideLoading()
            if (fragment.fallbackActive) {
                val list = fragment.fallbackStreams ?: emptyList()
                val next = fragment.fallbackIndex + 1
                if (next < list.size) { fragment.fallbackIndex = next; val nextStream = list[next]; Log.w("FALLBACK_PLAY", "Falhou: tentando próxima variação -> ${nextStream.name}"); fragment.playStream(nextStream) } else { fragment.fallbackActive = false; fragment.fallbackStreams = null; fragment.fallbackIndex = 0; Toast.makeText(fragment.context, "Nenhuma variação do canal tocou.", Toast.LENGTH_SHORT).show() }
            } else { Toast.makeText(fragment.context, msg, Toast.LENGTH_SHORT).show() } }
            5 -> { val items = value as List<*>
            // Null category names compare as empty, so with sorting on they come first;
            // keepOriginalOrder leaves the received order.
            val catItems = if (fragment.keepOriginalOrder) items.filterIsInstance<LiveCategory>() else items.filterIsInstance<LiveCategory>().sortedWith(Comparator { left, right -> val n1 = left.categoryName ?: ""; val n2 = right.categoryName ?: ""; n1.compareTo(n2, ignoreCase = true) })
            // CountrySection always sits at index 0, so real categories start at 1.
            // The favourites section (CountrySection kind 0) ends the list.
            val countries = buildList<Categorizable> { add(CountrySection(fragment, 1)); addAll(catItems.map { it as Categorizable }); add(CountrySection(fragment, 0)) }
            fragment.categoryItems = countries
            fragment.categoriaAdapter.setCategories(countries)
            // Runs only on the first load: it picks the first item that is neither adult nor
            // locked, else the item at index 1, else the first.
            if (fragment.selectedCategory == null && fragment.categoryItems.isNotEmpty()) {
                val pick = fragment.categoryItems.firstOrNull { !fragment.isAdult(it) && !fragment.isCategoryLocked(it) }
                    ?: fragment.categoryItems.getOrNull(1) ?: fragment.categoryItems.first()
                fragment.selectedCategory = pick
                // Adult picks switch to favourites mode, locked picks show an empty list, and any
                // other pick asks the view model for its channels.
                if (fragment.isAdult(fragment.selectedCategory!!)) { fragment.showingFavorites = true; fragment.setChannels(null) }
                else if (fragment.isCategoryLocked(fragment.selectedCategory)) { fragment.showingFavorites = false; fragment.canalAdapter.setItems(emptyList()) }
                else { fragment.showingFavorites = false; fragment.viewModel.loadChannels(fragment.selectedCategory!!) }
            }
            // Refreshes the channels after every category list, not only on the first selection.
            fragment.refreshChannels() }
            // Posting to the list defers the update until the view's message queue runs, after the
            // current layout pass.
            6 -> { val items = value as List<*>; fragment.binding!!.list.post(LiveUpdateApplier(24, fragment, items)) }
            else -> { val show = value as Boolean; fragment.binding!!.errorView.visibility = if (show) View.VISIBLE else View.GONE; if (show) fragment.showLoading() else fragment.hideLoading() }
        }
    }
}
