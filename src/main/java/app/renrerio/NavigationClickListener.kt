/*
 * Each instance is bound to one SeriesGridFragment and a fixed kind, so one class serves several
 * buttons. The fragment swaps look for a host container in the owner's activity, trying
 * content_main before nav_host. They replace it through parentFragmentManager and add the change
 * to the back stack, so Back restores the previous screen.
 */
package app.renrerio

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.unitv.R
import com.example.unitv.activities.CanaisActivity
import com.example.unitv.activities.FilmesActivity

/**
 * Kind 0 opens channels, 1 opens movies, 2 opens a new SeriesGridFragment, 3 opens SearchFragment, and
 * any other kind shows the side menu dialog.
 */
class NavigationClickListener(
    private val owner: SeriesGridFragment,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> owner.startActivity(Intent(owner.requireContext(), CanaisActivity::class.java))
            1 -> owner.startActivity(Intent(owner.requireContext(), FilmesActivity::class.java))
            2 -> {
                // The ?. chain gives null if the fragment has no activity or neither view exists.
                // Otherwise the found view's id, the same R.id that was looked up, is used.
                val container = owner.activity?.findViewById<View>(R.id.content_main)?.id
                    ?: owner.activity?.findViewById<View>(R.id.nav_host)?.id
                if (container != null) {
                    // addToBackStack(null) records the transaction without a name, so Back pops
                    // it.
                    owner.parentFragmentManager.beginTransaction()
                        .replace(container, SeriesGridFragment())
                        .addToBackStack(null)
                        .commit()
                } else {
                    Log.w("SeriesFragment", "Nenhum container encontrado para abrir SeriesFragment.")
                }
            }

            // Same container lookup and transaction as kind 2, opening a SearchFragment instead.
            3 -> {
                val container = owner.activity?.findViewById<View>(R.id.content_main)?.id
                    ?: owner.activity?.findViewById<View>(R.id.nav_host)?.id
                if (container != null) {
                    owner.parentFragmentManager.beginTransaction()
                        .replace(container, SearchFragment())
                        .addToBackStack(null)
                        .commit()
                } else {
                    Log.w("SeriesFragment", "Nenhum container encontrado para abrir SearchFragment.")
                }
            }

            else -> {
                // Inflated with a null parent, so layout params set on the layout's root are not
                // applied; the dialog hosts the view through setView.
                val dialogView = owner.layoutInflater.inflate(R.layout.dialog_menu_side, null, false)
                val btnFavoritos = dialogView.findViewById<TextView>(R.id.button_favoritos)
                val btnKids = dialogView.findViewById<TextView>(R.id.button_kids)
                val dialog = AlertDialog.Builder(owner.requireContext(), R.style.TransparentDialog)
                    .setView(dialogView)
                    .create()
                // Both buttons share the same dialog instance and differ only by kind, 0 and 1.
                btnFavoritos.setOnClickListener(DialogButtonListener(owner, dialog, 0))
                btnKids.setOnClickListener(DialogButtonListener(owner, dialog, 1))
                dialog.show()
            }
        }
    }
}
