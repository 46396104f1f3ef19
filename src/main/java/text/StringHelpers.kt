/*
 * Named wrappers over the Kotlin string calls removePrefix, trimEnd and isBlank.
 */
package text

object StringHelpers {
    fun stripPrefix(s: String, prefix: String): String = s.removePrefix(prefix)

    fun trimTrailing(s: String, c: Char): String = s.trimEnd(c)

    fun isBlank(s: String): Boolean = s.isBlank()
}
