/*
 * Places a search EditText directly before a RecyclerView, sends each text change to a callback
 * and routes the field's keys through KeyOrContextFunction.
 */
package app.common

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.utils.KeyOrContextFunction

object CloseableUtils {
    /** Puts a search field over the list; each change of its text goes to onQuery, Down moves to the list. */
    fun setupSearch(root: View, list: RecyclerView, hint: String, onQuery: (String) -> Unit) {
        // Falls back to root when the list's parent is not a ViewGroup; root must then be a
        // ViewGroup or the cast throws.
        val parent = list.parent as? ViewGroup ?: root as ViewGroup
        val search = EditText(root.context)
        search.hint = hint
        search.setSingleLine(true)
        search.setTextColor(Color.WHITE)
        search.setHintTextColor(Color.LTGRAY)
        // Adding at the list's own index puts the field directly above it; indexOfChild gives -1
        // when the list is not a child of that parent, and coerceAtLeast(0) then puts the field
        // first.
        parent.addView(search, parent.indexOfChild(list).coerceAtLeast(0),
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = onQuery(s?.toString().orEmpty())
        })
        val keys = KeyOrContextFunction(0, search, list)
        // The invoke result is cast to Boolean and returned as whether the key was consumed.
        search.setOnKeyListener { _, keyCode, event -> keys.invoke(keyCode, event) as Boolean }
    }
}
