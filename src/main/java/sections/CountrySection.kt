/*
 * Gives the live fragment's two built-in sections a category id and name: kind 0 maps to
 * "favorites", any other kind to "0".
 */
package sections

import app.renrerio.LiveTvFragment
import com.example.unitv.adapters.Categorizable

// A section of the live categories: kind 1 every channel of the account, kind 0 its favourite channels.
class CountrySection(val fragment: LiveTvFragment, val kind: Int) : Categorizable {
    override val categoryId: String = if (kind == 0) "favorites" else "0"
    override val categoryName: String = if (kind == 0) "Favoritos" else "Todos os canais"
}
