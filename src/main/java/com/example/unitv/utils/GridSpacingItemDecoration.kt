/*
 * Splits a fixed 8dp gap across grid cells so every column ends up the same width and the outer
 * edges keep a full gap.
 */
package com.example.unitv.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** 8dp between the cells of a grid with spanCount columns. */
class GridSpacingItemDecoration(private val spanCount: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = (8 * view.resources.displayMetrics.density).toInt()
        // A removed view reports position -1; it is clamped so it is treated as column 0.
        val column = parent.getChildAdapterPosition(view).coerceAtLeast(0) % spanCount
        // With spanCount 3 and space 24px, the columns get left/right offsets of 24/8, 16/16 and
        // 8/24; each cell gives up 32px, and every inner gap sums to 24.
        outRect.set(space - column * space / spanCount, space / 2, (column + 1) * space / spanCount, space / 2)
    }
}
