/*
 * Fetches a movie's details and shows them on the detail screen. The request and the Retrofit
 * setup run on IO, then the text views are filled, preferring info fields over movieData. Poster
 * and backdrop images are loaded with Picasso, sized to the screen and to a low-memory check. View
 * updates run in the caller's coroutine context, so it must be the main thread. Any Throwable ends
 * in a generic error message.
 */
package app.tasks

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import com.example.unitv.R
import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.network.ApiService
import com.example.unitv.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Tarefa que busca os dados do filme (get_vod_info), popula os TextViews
 * e carrega o pôster e a imagem de fundo.
 */
class VodInfoLoader(
    private val activity: FilmeDetalhesActivity,
    private val vodId: String,
    private val category: String,
    private val vodKey: String
) {

    suspend fun load() {
        try {
            // The Retrofit client is obtained with vodId as its argument.
            val api: ApiService = withContext(Dispatchers.IO) {
                val retrofit = RetrofitClient.getInstance(vodId)
                retrofit.create(ApiService::class.java)
            }

            // The request sends category, vodKey and the intent's "extra_vod_id" (0 when missing)
            // as text, not the vodId field.
            val res = withContext(Dispatchers.IO) { api.getVodInfo(category, vodKey, activity.intent.getIntExtra("extra_vod_id", 0).toString()) }

            // The spinner is hidden as soon as any response arrives, whether it succeeded or not.
            activity.progressBar.visibility = View.GONE

            if (!res.isSuccessful) {
                activity.txtDescription.text = "Erro na resposta do servidor."
                return
            }

            // The body can be null even on success. Then the description reads "Sinopse não
            // disponível." and the other fields are empty.
            val body = res.body()
            val info = body?.info
            val movie = body?.movieData

            activity.txtDescription.text = info?.plot?.trim()?.takeIf { it.isNotEmpty() } ?: "Sinopse não disponível."
            activity.txtYear.text = info?.releaseDate ?: movie?.releaseDate ?: ""
            activity.txtGenre.text = info?.genre ?: movie?.genre ?: ""
            activity.txtCast?.text = info?.cast ?: movie?.cast ?: ""
            // Rating falls back from imdbRating to info.rating only. txtCast is nullable and is
            // skipped when that view is absent.
            activity.txtRating.text = info?.imdbRating ?: info?.rating ?: ""
            activity.txtDuration.text = info?.duration ?: movie?.duration ?: ""
            activity.txtAdded.text = ""

            val posterUrl: String? = info?.movieImage
            // backdropPath is a JsonElement. A JSON null gives null, an array gives its first
            // string (["a.jpg","b.jpg"] → "a.jpg") or null when empty, and anything else is read
            // as a string.
            val bgUrl: String? = info?.backdropPath?.let {
                when {
                    it.isJsonNull -> null
                    it.isJsonArray -> it.asJsonArray.takeIf { arr -> arr.size() > 0 }?.get(0)?.asString
                    else -> it.asString
                }
            }

            // Aparelhos Fire TV (Amazon / modelos AFT) são tratados como de pouca memória
            val manufacturer = Build.MANUFACTURER.orEmpty()
            val model = Build.MODEL.orEmpty()
            var isLowRam = manufacturer.equals("Amazon", ignoreCase = true) ||
                    model.startsWith("AFT", ignoreCase = true)

            // ActivityManager is asked only when the device was not already flagged by
            // manufacturer or model.
            if (!isLowRam) {
                val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                isLowRam = am?.isLowRamDevice == true
            }

            // coerceAtLeast(1) keeps the sizes positive even when the display metrics report zero.
            val screenW = activity.resources.displayMetrics.widthPixels.coerceAtLeast(1)
            val screenH = activity.resources.displayMetrics.heightPixels.coerceAtLeast(1)

            if (!posterUrl.isNullOrBlank()) {
                // On 1920×1080 the poster is 864×594, or 672×486 on low RAM. Only the low-RAM
                // sizes have minimums, 240×360.
                val posterW = if (isLowRam) (screenW * 0.35).toInt().coerceAtLeast(240) else (screenW * 0.45).toInt()
                val posterH = if (isLowRam) (screenH * 0.45).toInt().coerceAtLeast(360) else (screenH * 0.55).toInt()

                val creator = com.squareup.picasso.Picasso.get().load(posterUrl)
                creator.placeholder(R.drawable.logo)
                creator.error(R.drawable.logo)
                creator.resize(posterW, posterH)
                creator.centerCrop(Gravity.CENTER)
                // Images smaller than the target are not enlarged.
                creator.onlyScaleDown()
                creator.into(activity.poster)
            } else {
                try { activity.poster.setImageResource(R.drawable.logo) } catch (_: Exception) {}
            }

            // Without a backdrop, the poster URL is used as the background.
            val effectiveBg = if (!bgUrl.isNullOrBlank()) bgUrl else posterUrl
            // Low-RAM devices never load a background image and show the logo instead.
            if (!effectiveBg.isNullOrBlank() && !isLowRam) {
                val creator = com.squareup.picasso.Picasso.get().load(effectiveBg)
                creator.placeholder(R.drawable.logo)
                creator.error(R.drawable.logo)
                creator.resize(screenW, screenH)
                creator.centerCrop(Gravity.CENTER)
                creator.onlyScaleDown()
                creator.into(activity.movieBg)
            } else {
                try { activity.movieBg.setImageResource(R.drawable.logo) } catch (_: Exception) {}
            }

        } catch (t: Throwable) {
            // Parsing errors, such as a non-string backdrop element, also land here and are logged
            // under "FilmeDetalhes".
            activity.progressBar.visibility = View.GONE
            activity.txtDescription.text = "Erro ao carregar dados."
            Log.e("FilmeDetalhes", "Erro get_vod_info: ${t.message}")
        }
    }
}
