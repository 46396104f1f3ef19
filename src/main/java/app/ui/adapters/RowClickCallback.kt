package app.ui.adapters

/** Row callback of LiveChannelAdapter (streams), ServerAdapter and SeriesEpisodeAdapter (episodes). */
fun interface RowClickCallback : (Any?) -> Unit
