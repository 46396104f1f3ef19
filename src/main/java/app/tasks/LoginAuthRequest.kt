/*
 * Posts a login to the panel's auth endpoint and maps the reply to an AppInfoModel. Device fields
 * and the credentials form a JSON payload, which LoginActivity.encrypt turns into a string. That
 * string is sent as the only "data" field of a JSON body to activity.authUrl. The reply must have
 * a success status and a JSON body whose "data" field holds the model as text for Gson. Each
 * failure gives null, and every failure except a blank body is also logged under LoginDebug.
 */
package app.tasks

import android.util.Log
import com.example.unitv.activities.LoginActivity
import com.example.unitv.models.AppInfoModel
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class LoginAuthRequest(
    val activity: LoginActivity,
    val deviceType: String,
    val username: String,
    val password: String
) {

    suspend fun run(): AppInfoModel? {
        return try {
            // The 25-second call timeout caps the whole exchange, below the 35 seconds that
            // connecting plus reading could otherwise take.
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .callTimeout(25, TimeUnit.SECONDS)
                .build()

            val payload = JSONObject().apply {
                put("mac_address", com.bumptech.glide.d.n(activity).uppercase())
                put("app_device_id", activity.deviceIdBase64)
                put("device_type", deviceType)
                put("username", username)
                put("password", password)
                put("device_id_raw", activity.deviceIdRaw)
            }

            val encrypted = LoginActivity.encrypt(activity, payload.toString())
            val wrapped = JSONObject().apply {
                put("data", encrypted)
            }

            val body = wrapped.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())

            val req = Request.Builder()
                .url(activity.authUrl)
                .post(body)
                .build()

            val resp = client.newCall(req).execute()

            if (!resp.isSuccessful) {
                Log.e("LoginDebug", "Painel AUTH HTTP ${resp.code}")
                return null
            }

            val raw = resp.body?.string().orEmpty()
            if (raw.isBlank()) return null

            // A response that is not valid JSON is treated like one without a "data" field
            val json = try {
                JSONObject(raw)
            } catch (e: Exception) {
                null
            }
            val data = json?.optString("data", "")?.trim().orEmpty()
            if (data.isBlank()) {
                Log.e("LoginDebug", "Painel AUTH sem campo data: $raw")
                return null
            }

            // optString also returns a nested object as its JSON text, so "data" may be a string
            // or an object. A parse failure returns null here and never reaches the outer catch.
            try {
                Gson().fromJson(data, AppInfoModel::class.java)
            } catch (e: Exception) {
                Log.e("LoginDebug", "Falha parse AppInfo: ${e.message}")
                null
            }
        } catch (e: Exception) {
            Log.e("LoginDebug", "Erro chamando painel AUTH: ${e.message}", e)
            null
        }
    }
}
