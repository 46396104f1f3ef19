/*
 * Runnable that moves focus and the adapter's selection to a channel row once it is posted.
 */
package app.renrerio

// Puts the focus on the channel at index after the list was rebuilt; -1 focuses the list.
internal class FocusChannelTask(val index: Int, val fragment: LiveTvFragment) : Runnable {
    override fun run() {
        // Does nothing once the view is destroyed.
        val list = fragment.binding?.list ?: return
        if (index < 0) { list.requestFocus(); return }
        list.scrollToPosition(index)
        fragment.canalAdapter.selectedPosition = index
        // Right after scrolling the row may not be laid out yet, so the list takes focus instead.
        list.findViewHolderForAdapterPosition(index)?.itemView?.requestFocus() ?: list.requestFocus()
    }
}
