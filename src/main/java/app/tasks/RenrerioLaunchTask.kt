package app.tasks

import android.os.Bundle
import app.renrerio.RenrerioFragment
import com.example.unitv.R
import com.example.unitv.activities.RenrerioActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

/**
 * Tarefa que coloca o fragmento do player do Renrerio quando a Activity
 * é aberta pela primeira vez e dispara a preparação do mini-cache em segundo plano.
 */
class RenrerioLaunchTask(
    private val activity: RenrerioActivity,
    private val savedState: Bundle?
) {

    fun run() {
        // savedState is null only on first creation. After recreation the fragment manager
        // restores the fragment itself, and adding it again would duplicate it.
        if (!activity.isFinishing && !activity.isDestroyed && savedState == null) {
            val fm = activity.supportFragmentManager
            fm.beginTransaction()
                .replace(R.id.player_container, RenrerioFragment())
                .commitAllowingStateLoss()
        }

        // Runs on every call, recreation included, and is cancelled when the activity is
        // destroyed.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val initializer = RenrerioInitializer(activity)
            initializer.run()
        }
    }
}
