package app.tasks

import android.app.Dialog
import android.view.View
import com.example.unitv.activities.MainActivity
import com.example.unitv.models.LiveStream

/** A channel of the home live list: the dialog closes and the channel plays. */
class MainItemClickListener(val activity: MainActivity, val stream: LiveStream, val kind: Int, val dialog: Dialog?) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog?.dismiss()
        activity.playLiveStream(stream)
    }
}
