package sections

import app.renrerio.LiveTvFragment
import com.example.unitv.adapters.Categorizable

// The first entry of the live categories: every channel of the account.
class CountrySection(val fragment: LiveTvFragment, val kind: Int) : Categorizable {
    override val categoryId: String = "0"
    override val categoryName: String = "Todos os canais"
}
