/*
 * When run, moves focus into a RecyclerView using one of four strategies chosen by branch.
 */
package com.example.unitv.utils

import androidx.recyclerview.widget.RecyclerView

class FocusRunnable (val view: RecyclerView, val branch: Int) : Runnable {

    override fun run() {
        when (branch) {
            0 -> {
                // getChildAt(0) is the first attached child, which is null before layout and need
                // not be adapter position 0 after scrolling.
                val firstChild = view.getChildAt(0)
                if (firstChild != null && firstChild.isFocusable) {
                    firstChild.requestFocus()
                }
            }
            1 -> {
                if (view.hasFocus()) {
                    val current = view.findFocus()
                    // Acts only when the RecyclerView itself holds focus, not one of its children.
                    if (current == view || current == null) {
                        val firstChild = view.getChildAt(0)
                        if (firstChild != null) firstChild.requestFocus()
                    }
                }
            }
            2 -> {
                val firstChild = view.getChildAt(0)
                if (firstChild != null) {
                    firstChild.requestFocus()
                } else {
                    view.requestFocus()
                }
            }
            else -> {
                // Does nothing when position 0 has no laid-out view holder.
                view.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
            }
        }
    }

}
