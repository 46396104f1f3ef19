package app.ui.adapters

import android.view.View
import com.example.unitv.models.Series

class SeriesClickListener(val callback: (Series) -> Unit, val item: Series, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) = callback(item)
}
