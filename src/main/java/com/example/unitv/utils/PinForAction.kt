/*
 * Runs the follow-up to a correct PIN on the live fragment: it either applies a locked category
 * and records it as unlocked, or plays a given logical channel.
 */
package com.example.unitv.utils

import app.renrerio.LiveTvFragment
import com.example.unitv.models.LogicalChannel

// Runs after a right PIN: 5 applies a locked category and keeps it open, 6 plays a restricted channel.
class PinForAction(val kind: Int, val first: Any, val second: Any) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // The action runs first, so unlockedCategory takes the selectedCategory as that action
            // has set it.
            5 -> { val fragment = second as LiveTvFragment; (first as () -> Unit).invoke(); fragment.unlockedCategory = fragment.selectedCategory }
            else -> (first as LiveTvFragment).playChannel(second as LogicalChannel)
        }
    }
}
