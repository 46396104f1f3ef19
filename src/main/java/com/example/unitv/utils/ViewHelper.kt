/*
 * Builds a one-line status row with a spinner and white text, hidden at first, and inserts it into
 * the list's parent just before the list, so it appears above the list once made visible.
 * StatusView wraps the row, text and spinner for the caller. The two other entry points return
 * exactly what createStatusView does.
 */
package com.example.unitv.utils

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.status.StatusView

object ViewHelper {
    /** A hidden status line (spinner and text) put just above the list. */
    fun createStatusView(root: View, list: RecyclerView): StatusView {
        val ctx = root.context
        val row = LinearLayout(ctx)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.visibility = View.GONE
        val progress = ProgressBar(ctx)
        val text = TextView(ctx)
        text.setTextColor(Color.WHITE)
        // The spinner's 48 is in raw pixels, not dp, so its size differs across screen densities.
        row.addView(progress, LinearLayout.LayoutParams(48, 48))
        row.addView(text)
        // The row goes to the list's own parent; root is used only when that parent is not a
        // ViewGroup, and root must then be one or the cast throws.
        val parent = list.parent as? ViewGroup ?: root as ViewGroup
        // indexOfChild gives -1 when the list is not a child of root; clamped to 0, the row then
        // becomes the first child.
        parent.addView(row, parent.indexOfChild(list).coerceAtLeast(0),
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return StatusView(row, text, progress)
    }

    fun createProgress(root: View, list: RecyclerView) = createStatusView(root, list)

    fun attachStatusView(root: View, list: RecyclerView) = createStatusView(root, list)
}
