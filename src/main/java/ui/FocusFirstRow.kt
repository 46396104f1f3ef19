/*
 * Tries the row at adapter position 0 first, then every attached child in layout order. Rows that
 * are not laid out have no holder and cannot take focus.
 */
package ui

import androidx.recyclerview.widget.RecyclerView

/** Focuses the first result row (position 0, else the first focusable row); true when a row took focus. */
fun RecyclerView.focusFirstRowPreferFirstResult(): Boolean {
    findViewHolderForAdapterPosition(0)?.itemView?.let { if (it.isFocusable && it.requestFocus()) return true }
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child.isFocusable && child.requestFocus()) return true
    }
    return false
}
