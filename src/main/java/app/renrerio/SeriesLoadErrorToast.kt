/*
 * Shows a short toast saying the series information could not load.
 */
package app.renrerio

import android.widget.Toast

class SeriesLoadErrorToast(
    private val fragment: SeriesDetailFragment,
) {
    fun show() {
        Toast.makeText(fragment.context, "Erro ao carregar informações da série.", Toast.LENGTH_SHORT).show()
    }
}
