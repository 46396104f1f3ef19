/*
 * Hands the LiveStream elements of a list to the fragment's channel list when run; elements of any
 * other type are dropped.
 */
package tasks

import app.renrerio.LiveTvFragment
import com.example.unitv.models.LiveStream

// Applies a new list of live streams to the channel list (kind 24).
class LiveUpdateApplier(val kind: Int, val fragment: LiveTvFragment, val items: List<*>) : Runnable {
    override fun run() = fragment.setChannels(items.filterIsInstance<LiveStream>())
}
