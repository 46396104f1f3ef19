/*
 * Reports a device's playlist to the panel's update endpoint and returns whether the reply signals
 * acceptance. The MAC address and playlist fields are put into JSON, encrypted with
 * LoginActivity.encrypt and posted to activity.updateUrl as the only "data" field. This is the
 * same body shape the login request uses. An exception or a non-success HTTP status gives false.
 */
package app.tasks

import android.util.Log
import com.example.unitv.activities.LoginActivity
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class PlaylistUpdateRequest(
    private val activity: LoginActivity,
    private val macAddress: String,
    private val playlistId: String,
    private val playlistName: String,
    private val playlistUrl: String
) {

    suspend fun run(): Boolean {
        return try {
            // Each call builds its own client with the same 15, 20 and 25 second limits as the
            // auth request.
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .callTimeout(25, TimeUnit.SECONDS)
                .build()

            val payload = JSONObject().apply {
                put("mac_address", macAddress)
                put("playlist_id", playlistId)
                put("playlist_name", playlistName)
                put("playlist_url", playlistUrl)
            }

            val encrypted = LoginActivity.encrypt(activity, payload.toString())
            val wrapped = JSONObject().apply {
                put("data", encrypted)
            }

            val body = wrapped.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())

            val req = Request.Builder()
                .url(activity.updateUrl)
                .post(body)
                .build()

            val resp = client.newCall(req).execute()
            if (!resp.isSuccessful) {
                Log.e("LoginDebug", "Painel UPDATE HTTP ${resp.code}")
                return false
            }

            val raw = resp.body?.string().orEmpty()
            Log.d("LoginDebug", "Painel UPDATE resp=$raw")
            // Acceptance is a plain substring test, not a parse. The body must contain "success":1
            // or "status":true with no space after the colon, so {"success": 1} yields false.
            raw.contains("\"success\":1") || raw.contains("\"status\":true")
        } catch (e: Exception) {
            Log.e("LoginDebug", "Erro chamando painel UPDATE: ${e.message}", e)
            false
        }
    }
}
