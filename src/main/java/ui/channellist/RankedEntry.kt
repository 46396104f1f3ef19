/*
 * Two plain value holders: one for a rank, one for a list with urgency, priority and distance.
 */
package ui.channellist

import androidx.recyclerview.widget.RecyclerView

class RankedEntry(val rank: Int)

class PendingTask(val recyclerView: RecyclerView?, val urgent: Boolean, val priority: Int, val distance: Int)
