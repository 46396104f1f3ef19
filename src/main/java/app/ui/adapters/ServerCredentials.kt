package app.ui.adapters

// The same server base URL and credentials that the playlist code parses.
typealias ServerCredentials = app.tasks.ParsedCreds
