package app.tasks

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SimpleTextHolder(view: View) : RecyclerView.ViewHolder(view)
