/*
 * Runnable whose run calls onCategoryApplied, which scrolls the live channel list back to the top.
 */
package app.renrerio

// Posted follow-up of a category choice (kind 5).
internal class ChannelAdapter(val kind: Int, val fragment: LiveTvFragment) : Runnable {
    override fun run() = fragment.onCategoryApplied()
}
