/*
 * Handles clicks on the live TV screen, with the action code given at construction deciding the
 * effect. Code 0 toggles the selected channel's favourite, code 1 moves focus to the categories,
 * and the remaining codes open other activities. All state is read from and written to the owning
 * LiveTvFragment, so its adapter and binding must exist before a click arrives.
 */
package app.renrerio

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.activities.CanaisActivity
import com.example.unitv.activities.FilmesActivity
import com.example.unitv.activities.SeriesActivity
import com.example.unitv.models.LogicalChannel
import com.example.unitv.utils.ChannelNames
import com.example.unitv.utils.FavoritesManager
import com.example.unitv.utils.SessionCaches

internal class LiveTvClickListener(
    val action: Int,
    val fragment: LiveTvFragment,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            // Favourite toggle: with nothing selected, it shows a toast and refocuses the list.
            // Otherwise the favourite key is the streamId of the playing stream if its logical
            // name matches the selection, or else the channel's first stream. The id set is
            // rewritten as JSON under "favoriteLive". In the favourites view the list is rebuilt
            // and the channel refocused; its index is -1 once it has been removed.
            0 -> { val idx = fragment.canalAdapter.selectedPosition; val current = if (idx != RecyclerView.NO_POSITION) fragment.canalAdapter.data.getOrNull(idx) as LogicalChannel? else null; if (current == null) { Toast.makeText(fragment.requireContext(), "Selecione um canal primeiro.", Toast.LENGTH_SHORT).show(); fragment.binding!!.list.requestFocus() } else { var target = fragment.currentLiveStream?.takeIf { ChannelNames.logicalName(it.name).equals(current.displayName, ignoreCase = true) } ?: current.streams.firstOrNull(); if (target != null) { val ctx = fragment.requireContext(); val idStr = target.streamId.toString(); if (FavoritesManager.isLiveFavorite(ctx, idStr)) { val newSet = FavoritesManager.getFavoriteLiveIds(ctx).toMutableSet().apply { remove(idStr) }; ctx.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE).edit().putString("favoriteLive", FavoritesManager.gson.toJson(newSet)).apply(); Toast.makeText(ctx, "Removido dos favoritos: ${current.displayName}", Toast.LENGTH_SHORT).show() } else { val newSet = FavoritesManager.getFavoriteLiveIds(ctx).toMutableSet().apply { add(idStr) }; ctx.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE).edit().putString("favoriteLive", FavoritesManager.gson.toJson(newSet)).apply(); Toast.makeText(ctx, "Adicionado aos favoritos: ${current.displayName}", Toast.LENGTH_SHORT).show() }; val changedPosition = fragment.canalAdapter.selectedPosition; if (changedPosition != RecyclerView.NO_POSITION) fragment.canalAdapter.notifyItemChanged(changedPosition, "fav_changed"); if (fragment.showingFavorites) { fragment.setChannels(SessionCaches.liveStreams.takeIf { it.isNotEmpty() } ?: fragment.viewModel.liveStreams.value ?: emptyList()); val newIndex = fragment.canalAdapter.data.indexOfFirst { logical -> (logical as LogicalChannel).displayName.equals(current.displayName, ignoreCase = true) }; fragment.binding!!.list.post(FocusChannelTask(newIndex, fragment)) } } } }
            // Sets the fragment's focus area before moving focus, so the fragment's own focus
            // logic sees the updated value.
            1 -> { fragment.focus = FocusArea.CHANNELS; fragment.binding!!.categories.requestFocus() }
            // Codes 2 and 3 open the channels and movies activities; every other code, including
            // 4, negatives and larger values, falls through to the series activity.
            2 -> { val c = fragment.requireContext(); fragment.startActivity(Intent(c, CanaisActivity::class.java)) }
            3 -> { val c = fragment.requireContext(); fragment.startActivity(Intent(c, FilmesActivity::class.java)) }
            else -> { val c = fragment.requireContext(); fragment.startActivity(Intent(c, SeriesActivity::class.java)) }
        }
    }
}
