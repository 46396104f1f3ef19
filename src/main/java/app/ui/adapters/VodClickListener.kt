package app.ui.adapters

import android.view.View
import com.example.unitv.models.VodStream

class VodClickListener(val callback: (VodStream) -> Unit, val item: VodStream, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) = callback(item)
}
