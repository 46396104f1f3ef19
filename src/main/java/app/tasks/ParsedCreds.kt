/*
 * Groups a base URL, a username and a password into one value object.
 */
package app.tasks

data class ParsedCreds(val baseUrl: String, val username: String, val password: String)
