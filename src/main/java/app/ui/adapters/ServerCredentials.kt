package app.ui.adapters

data class ServerCredentials(val url: String, val username: String, val password: String)
