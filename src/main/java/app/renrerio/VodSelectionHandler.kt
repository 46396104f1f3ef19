/*
 * Serves as a click callback for FilmesFragment, with ignoredAction choosing how the clicked
 * object is read. With 0, it is cast to VodStream and opened in details, through ChannelUtils'
 * adult dialog when the name is flagged as adult. With any other value, it is treated as a
 * category.
 */
package app.renrerio

import android.util.Log
import app.ui.adapters.CategoryItem
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import com.example.unitv.utils.ChannelUtils

class VodSelectionHandler(
    private val targetScreen: FilmesFragment,
    private val ignoredAction: Int
) : (Any) -> Unit{

    override fun invoke(obj: Any) {
        when(ignoredAction) {
            0 -> {
                val filme = obj as VodStream
                Log.d("FilmesFragment", "Clique no filme: ${filme.name}")

                // 🔹 Se for adulto → mostrar diálogo
                if (ChannelUtils.isAdult(filme.name)) {
                    // Details are opened from the callback handed to the dialog rather than
                    // directly.
                    ChannelUtils.showAdultDialog(targetScreen.requireContext()) { targetScreen.openVodDetails(filme) }
                } else {
                    targetScreen.openVodDetails(filme)
                }

            }

            else -> {
                // A non-CategoryItem object throws ClassCastException here; a CategoryItem that is
                // not a VodCategory is silently ignored.
                val selectedCategory = obj as CategoryItem
                if (selectedCategory is VodCategory) {
                    Log.d(
                        "FilmesFragment",
                        "Categoria selecionada: ${selectedCategory.categoryName} (ID: ${selectedCategory.categoryId})"
                    )
                    targetScreen.selectedCategory = selectedCategory
                    targetScreen.showCategory(selectedCategory)
                }
            }
        }
    }
}
