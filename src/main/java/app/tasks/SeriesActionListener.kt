/*
 * Handles the series info screen's clicks with one listener class whose behaviour is fixed by the
 * acao code passed at construction. ACAO_VOLTAR closes the activity, and ACAO_FAVORITAR toggles
 * the series in the saved favorites and updates the activity's isFavorite flag and icon. Every
 * other code opens SeriesDetalheActivity.
 */
package app.tasks

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.SeriesDetalheActivity
import com.example.unitv.utils.FavoritesManager

/**
 * Um único listener que trata os cliques da tela de informações da série:
 * voltar, favoritar/desfavoritar e abrir os detalhes da série.
 */
class SeriesActionListener(
    private val activity: InfoSeriesActivity,
    private val acao: Int
) : View.OnClickListener {

    /**
     * Only 0 and 1 have named branches; any other value opens the series details.
     */
    companion object {
        const val ACAO_VOLTAR = 0
        const val ACAO_FAVORITAR = 1
    }

    override fun onClick(v: View) {
        when (acao) {
            ACAO_VOLTAR -> {
                activity.finish()
            }
            ACAO_FAVORITAR -> {
                val seriesId = activity.serie.seriesId.toString()
                // The branch follows the activity's in-memory flag, not the saved set. Removing an
                // id that is absent, or adding one already present, leaves the set unchanged.
                if (activity.isFavorite) {
                    val favoritos = FavoritesManager.getFavoriteSeriesIds(activity).toMutableSet()
                    favoritos.remove(seriesId)
                    // The whole set is rewritten as JSON under "favoriteSeries", and apply() saves
                    // it without blocking.
                    activity.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE)
                        .edit().putString("favoriteSeries", FavoritesManager.gson.toJson(favoritos)).apply()
                    Toast.makeText(activity, "Removido dos favoritos.", Toast.LENGTH_SHORT).show()
                } else {
                    val favoritos = FavoritesManager.getFavoriteSeriesIds(activity).toMutableSet()
                    favoritos.add(seriesId)
                    activity.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE)
                        .edit().putString("favoriteSeries", FavoritesManager.gson.toJson(favoritos)).apply()
                    Toast.makeText(activity, "Adicionado aos favoritos.", Toast.LENGTH_SHORT).show()
                }
                // The flag flips only after the write. The icon is fully opaque for a favorite and
                // dimmed to 0.45 otherwise.
                activity.isFavorite = !activity.isFavorite
                activity.imageFav.alpha = if (activity.isFavorite) 1f else 0.45f
            }
            else -> {
                val it = Intent(activity, SeriesDetalheActivity::class.java)
                it.putExtra("serie", activity.serie)
                activity.startActivity(it)
            }
        }
    }
}
