/*
 * Moves focus to a playlist row in two passes posted to the RecyclerView. Mode 0 scrolls to the
 * position, focuses the list and posts a second instance with mode 1. Any other mode focuses that
 * row's view holder, or row 0 as a fallback.
 */
package app.tasks

import com.example.unitv.activities.ChangePlaylistActivity

class PlaylistScrollRunnable(
    private val activity: ChangePlaylistActivity,
    private val position: Int,
    private val mode: Int
) : Runnable {

    override fun run() {

        when (mode) {

            // PRÉ-FOCO – Scroll inicial e requestFocus
            0 -> {
                try {
                    activity.recyclerPlaylist.scrollToPosition(position)
                    // Posting the second pass defers it until after the scroll has been laid out,
                    // when the row's view holder may exist.
                    activity.recyclerPlaylist.requestFocus()

                    // agenda a verificação de foco
                    activity.recyclerPlaylist.post(
                        PlaylistScrollRunnable(activity, position, 1)
                    )
                } catch (_: Exception) {
                }
            }

            // VALIDAÇÃO FINAL
            else -> {

                val vh =
                    activity.recyclerPlaylist.findViewHolderForAdapterPosition(position)

                // The holder is null when the row is not laid out; if row 0 is also missing, focus
                // stays on the list from mode 0.
                if (vh != null) {

                    val v = vh.itemView

                    v.requestFocus()

                } else {

                    // fallback para o primeiro item
                    val first =
                        activity.recyclerPlaylist
                            .findViewHolderForAdapterPosition(0)

                    if (first != null) {
                        first.itemView.requestFocus()
                    }
                }
            }
        }
    }
}
