package app.tasks

import android.content.Intent
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.SearchActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

/** Kind 0 plays a film, kind 1 opens a series. */
class SearchItemListener(private val activity: SearchActivity, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(item: Any?) {
        when (kind) {
            0 -> activity.openVodPlayer(item as VodStream)
            else -> activity.startActivity(Intent(activity, InfoSeriesActivity::class.java).putExtra("serie", item as Series))
        }
    }
}
