package app.tasks

import androidx.recyclerview.widget.GridLayoutManager
import com.example.unitv.activities.SearchActivity

/** Headers (view type 0) take the whole row. */
class GridSpanSizeLookup(private val activity: SearchActivity, private val spanCount: Int) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int =
        if (activity.searchAdapter.getItemViewType(position) == 0) spanCount else 1
}
