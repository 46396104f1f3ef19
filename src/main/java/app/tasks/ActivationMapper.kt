package app.tasks

import app.ui.adapters.ServerAdapter

/** Lê base URL, usuário e senha de uma URL de lista (http://host:porta/...?username=..&password=..). */
object ActivationMapper {

    class Parsed(val creds: ParsedCreds?) {
        inline fun <R> fold(onInvalid: () -> R, onValid: (ParsedCreds) -> R): R =
            if (creds == null) onInvalid() else onValid(creds)
    }

    // The server list's own parser; it reads nothing of the adapter.
    fun parse(playlist: String): Parsed = Parsed(ServerAdapter {}.parseCredentials(playlist))
}
