package app.tasks

import android.view.View
import com.example.unitv.activities.InfoSeriesActivity

/**
 * Tarefa que esconde a barra de progresso.
 */
class ProgressHider(private val activity: InfoSeriesActivity) {

    /**
     * Touches a view, so this must run on the main thread.
     */
    suspend fun run() {
        activity.progressBar.visibility = View.GONE
    }
}
