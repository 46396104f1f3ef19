/*
 * Checks a username and password against a server's user-info endpoint and stores the returned
 * user in the cache when the account is usable. validate() returns false on any rejection,
 * unreadable body, inactive or expired account, or thrown exception, and returns true only after
 * the user has been saved.
 */
package app.tasks

import android.util.Log
import com.example.unitv.activities.SplashActivity
import com.example.unitv.models.UserApiResponse
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.CacheStore
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.util.Date

class CredentialValidator(
    private val baseUrl: String,
    private val username: String,
    private val password: String,
    private val activity: SplashActivity
) {
    /**
     * Checks run in order: HTTP success, non-null body, no "User blocked" text, a JSON-looking
     * body, a successful parse, userInfo present, status Active, then an expiry that has not
     * passed.
     */
    suspend fun validate(): Boolean {
        return try {

            val response =
                RetrofitClient.getApiForUrl(baseUrl)
                    .getUserInfo(username, password)

            if (response.isSuccessful) {

                // The body is read once as text so it can be scanned for the block message and
                // then parsed.
                val body = response.body()?.string() ?: return false

                // conta bloqueada
                if (body.contains("User blocked", ignoreCase = true)) {
                    return false
                }

                // se não for JSON
                if (!body.trim().startsWith("{")) {
                    return false
                }

                val json = try {
                    Gson().fromJson(body, UserApiResponse::class.java)
                } catch (e: JsonSyntaxException) {
                    return false
                }

                if (json.userInfo == null) return false

                // A missing status becomes an empty string, which fails the Active check, so a
                // null status counts as inactive.
                val status = json.userInfo.status ?: ""
                if (!status.equals("Active", ignoreCase = true)) {
                    return false
                }

                val exp = json.userInfo.exp_date
                if (exp != null) {
                    // exp_date is in seconds and Date takes milliseconds, so 1000 becomes 1000000;
                    // a null expiry is treated as never expiring.
                    val expDate = Date(exp * 1000)
                    if (expDate.before(Date())) {
                        return false
                    }
                }

                // salvar usuário válido no cache
                CacheStore.saveUser(
                    activity,
                    json.userInfo
                )

                true
            }

            else false

        } catch (e: Exception) {
            // Any exception, such as a network failure, is logged and reported as invalid instead
            // of propagating.
            Log.w("SplashIBO", "Erro validando XC: ${e.message}")
            false
        }
    }
}
