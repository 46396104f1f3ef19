/*
 * Caches the icon, title, subtitle and progress bar of a resume row and exposes its
 * SeriesEpisodeAdapter; it binds no data and sets no listeners itself.
 */
package app.ui.adapters

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class ResumeViewHolder(
    val adapter: SeriesEpisodeAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {
    val icon: ImageView =
        view.findViewById(R.id.resume_icon)
    val title: TextView =
        view.findViewById(R.id.resume_title)
    val subtitle: TextView =
        view.findViewById(R.id.resume_subtitle)
    val progress: ProgressBar =
        view.findViewById(R.id.resume_progress)
}
