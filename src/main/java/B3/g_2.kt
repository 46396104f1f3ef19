package B3

/** Row callback of LiveChannelAdapter (streams), ServerAdapter and SeriesEpisodeAdapter (episodes). */
fun interface g_2 : (Any?) -> Unit
