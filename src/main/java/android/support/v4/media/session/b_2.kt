package android.support.v4.media.session

// Logical channel name: a stream name without its quality tag ("Globo FHD" -> "Globo").
object b_2 {
    private val quality = Regex("(?i)(\\s+(SD|HD|FHD|UHD|4K|H265|HEVC))+\\s*$")

    @JvmStatic
    fun E(name: String?): String = quality.replace(name.orEmpty(), "").trim()
}
