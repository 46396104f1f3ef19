/*
 * Logs the exception message and shows a short connection-error toast in the detail fragment.
 */
package app.renrerio

import android.util.Log
import android.widget.Toast

class SeriesDetailErrorHandler(
    private val error: Exception,
    private val fragment: SeriesDetailFragment,
) {
    fun handle() {
        Log.e("SeriesDetalhe", "Erro: ${error.message}")
        Toast.makeText(fragment.context, "Erro de conexão ao carregar episódios", Toast.LENGTH_SHORT).show()
    }
}
