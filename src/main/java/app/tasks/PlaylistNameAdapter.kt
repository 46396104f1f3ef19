/*
 * Shows a plain list of strings, one per row, using the platform single-line layout with white
 * 16sp text. Each bind looks the text view up again by its platform id and sets it to the string
 * at that position.
 */
package app.tasks

import androidx.recyclerview.widget.RecyclerView

class PlaylistNameAdapter(val items: List<String>) : RecyclerView.Adapter<SimpleTextHolder>() {
    override fun getItemCount() = items.size
    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): SimpleTextHolder {
        val v = android.view.LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)
        val tv = v.findViewById<android.widget.TextView>(android.R.id.text1)
        tv.setTextColor(android.graphics.Color.WHITE)
        tv.textSize = 16f
        return SimpleTextHolder(v)
    }
    override fun onBindViewHolder(holder: SimpleTextHolder, position: Int) {
        val tv = holder.itemView.findViewById<android.widget.TextView>(android.R.id.text1)
        tv.text = items[position]
    }
}
