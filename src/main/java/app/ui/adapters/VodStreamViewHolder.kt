/*
 * Binds a VOD card: the title, the cover through ImageLoader, and a progress bar from the
 * "vod_resume" preferences. Those keep a stream's last position under "vod_" plus its id and its
 * duration under "vod_dur_" plus its id. Fresh focus and click listeners are set on each bind, and
 * VodAdapter clears them when the row is recycled.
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
import com.example.unitv.models.VodStream
import com.example.unitv.utils.ImageLoader

class VodStreamViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView =
        view.findViewById(R.id.vod_title)
    val cover: ImageView =
        view.findViewById(R.id.vod_cover)
    val progress: ProgressBar =
        view.findViewById(R.id.vod_progress)

    fun bindStream(
        stream: VodStream,
        onVodStreamClick: (VodStream) -> Unit
    ) {

        title.text = stream.name

        ImageLoader.loadImage(
            cover,
            stream.streamIcon
        )


        val p = itemView.context.getSharedPreferences(
            "vod_resume",
            Context.MODE_PRIVATE
        )

        val sid = stream.streamId
        val pos = p.getLong("vod_$sid", 0)
        val dur = p.getLong("vod_dur_$sid", 0)

        // Clamped to 1–100 so any saved position shows at least 1%. For example, 5,000 ms of
        // 3,600,000 ms gives 0.14, which becomes 1; missing keys read as 0 and hide the bar.
        val prg = if (pos > 0 && dur > 0)
            (pos.toDouble() / dur * 100.0)
                .toInt()
                .coerceIn(1, 100)
        else
            0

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
            FocusChangeListener(6)
        )

        itemView.setOnClickListener {
            onVodStreamClick(stream)
        }
    }
}
