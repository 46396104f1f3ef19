/*
 * Handles three KidsFragment callbacks, chosen by kind. Kind 0 takes a search string and reloads
 * the content. Kind 1 takes a category and loads it. Any other kind opens the player for a clicked
 * VodStream.
 */
package app.renrerio

import android.content.Intent
import android.util.Log
import app.ui.adapters.CategoryItem
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream

class KidsClickListener(
    private val owner: KidsFragment,
    private val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(it: Any?) {
        when (kind) {
            0 -> {
                // Throws unless the caller passes a String for kind 0.
                owner.searchQuery = it as String
                owner.reloadKidsContent(reload = false)
            }

            1 -> {
                val category = it as CategoryItem
                // Other CategoryItem types are ignored, which also keeps the VodCategory cast in
                // CategoryContentLoader from failing.
                if (category !is VodCategory) return

                Log.d("KidsFragment", "Categoria selecionada: ${category.categoryName} (ID: ${category.categoryId})")

                val statusHelper = owner.statusHelper
                // Without a status helper the category is selected directly, with no loading
                // message.
                if (statusHelper == null) {
                    owner.selectCategory(category)
                } else {
                    // Kind 0 makes the loader call owner.selectCategory, the same call as the
                    // direct path above.
                    val loader = CategoryContentLoader(owner, category, 0)
                    statusHelper.showLoading("Aguarde, carregando conteúdos...")
                    // The category is loaded once the loading message has been laid out
                    statusHelper.rootView.post {
                        loader()
                    }
                }
            }

            else -> {
                val vodItem = it as VodStream
                Log.d("KidsFragment", "Clique no conteúdo Kids: ${vodItem.name}")

                // requireContext throws on a detached fragment, so a click after detaching is
                // dropped.
                if (owner.isAdded) {
                    val intent = Intent(owner.requireContext(), VodPlayerActivity::class.java).apply {
                        putExtra("extra_vod_name", vodItem.name)
                        putExtra("extra_vod_id", vodItem.streamId)
                        putExtra("extra_vod_ext", vodItem.containerExtension)
                    }
                    owner.startActivity(intent)
                }
            }
        }
    }
}
