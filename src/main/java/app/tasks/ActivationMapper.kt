package app.tasks

import java.net.URI

/** Lê base URL, usuário e senha de uma URL de lista (http://host:porta/...?username=..&password=..). */
object ActivationMapper {

    class Parsed(val creds: ParsedCreds?) {
        inline fun <R> fold(onInvalid: () -> R, onValid: (ParsedCreds) -> R): R =
            if (creds == null) onInvalid() else onValid(creds)
    }

    fun parse(playlist: String): Parsed = Parsed(
        try {
            val uri = URI(playlist.trim())
            val host = uri.host
            val params = uri.query?.split("&")?.mapNotNull {
                val idx = it.indexOf("=")
                if (idx <= 0) null else it.substring(0, idx) to it.substring(idx + 1)
            }?.toMap().orEmpty()
            val user = params["username"]?.trim()
            val pass = params["password"]?.trim()
            if (host == null || user.isNullOrBlank() || pass.isNullOrBlank()) null
            else ParsedCreds(
                (uri.scheme ?: "http") + "://" + host + (if (uri.port != -1) ":${uri.port}" else "") + "/",
                user, pass
            )
        } catch (e: Exception) {
            null
        }
    )
}
