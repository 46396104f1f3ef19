/*
 * Serves as a suspending lambda that turns on the activity's loading indicator; the coroutine
 * scope it receives is not used.
 */
package app.tasks

import com.example.unitv.activities.ChangePlaylistActivity
import kotlinx.coroutines.CoroutineScope

class ShowLoadingCoroutine(
    val activity: ChangePlaylistActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.showLoading(show = true)
    }
}
