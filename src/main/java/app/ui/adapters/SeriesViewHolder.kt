/*
 * Binds a series card: the title, the cover through ImageLoader, and a progress bar read from the
 * "series_continue" preferences, where each series keeps a JSON record under "s_" plus its id. The
 * record is parsed into a WatchProgress, and its position over its duration gives a percentage
 * from 0 to 100. bindSeries replaces the focus and click listeners on each call, so a recycled
 * view always reports the series it now shows.
 */
package app.ui.adapters

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tasks.FocusChangeListener
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.utils.ImageLoader
import com.example.unitv.utils.WatchProgress
import org.json.JSONObject

class SeriesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView =
        view.findViewById(R.id.serie_title)
    val cover: ImageView =
        view.findViewById(R.id.serie_cover)
    val progress: ProgressBar =
        view.findViewById(R.id.serie_progress)

    fun bindSeries(
        series: Series,
        onSerieClick: (Series) -> Unit
    ) {

        title.text = series.name

        ImageLoader.loadImage(
            cover,
            series.cover
        )


        val ctx =
            itemView.context
        val serId =
            series.seriesId.toString()
        val prefs =ctx.getSharedPreferences("series_continue", Context.MODE_PRIVATE)

        // Null when the series has no saved record, for example when key "s_42" is absent.
        val j = prefs.getString("s_$serId", null)

        // A malformed record yields null and hides the bar instead of failing the bind; a missing
        // field takes its opt default.
        val wp: WatchProgress? = if (j != null) {
            try {
                val o = JSONObject(j)
                WatchProgress(
                    o.optString("seriesId", serId),
                    o.optString("episodeId", ""),
                    o.optLong("positionMs", 0),
                    o.optLong("durationMs", 0),
                    o.optLong("updatedAt", 0),
                    o.optString("seriesName", null),
                    o.optString("coverUrl", null),
                    o.optString("episodeTitle", null))
            } catch (_: Exception) {
                null
            }
        } else {
            null
        }

        // Integer math: 1,800,000 ms of 2,400,000 ms gives 180,000,000 / 2,400,000 = 75. Results
        // are clamped to 0–100, and a zero duration gives 0 without dividing.
        val prg =
            if (wp != null && wp.durationMs > 0)
                ((wp.positionMs * 100L / wp.durationMs).toInt()).coerceIn(
                0,
                100
            )
            else
                0

        // Progress under 1% rounds down to 0 and hides the bar.
        if (prg > 0) {
            progress.visibility =
                View.VISIBLE
            progress.max = 100
            progress.progress = prg
        } else {
            progress.visibility =
                View.GONE
            progress.progress = 0
        }

        itemView.setOnFocusChangeListener(
            FocusChangeListener(5)
        )

        itemView.setOnClickListener {
            onSerieClick(series)
        }
    }
}
