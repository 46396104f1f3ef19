/*
 * Loads the live categories and streams for the account stored in UnitVPrefs and publishes them as
 * LiveData that LiveTvFragment observes, together with errors and the loading state.
 */
package app.renrerio

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.unitv.adapters.Categorizable
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.network.RetrofitClient
import kotlinx.coroutines.launch
import sections.CountrySection

// Live categories and streams of the account stored in UnitVPrefs.
class LiveTvViewModel : ViewModel() {
    val categories = MutableLiveData<List<LiveCategory>>()
    val liveStreams = MutableLiveData<List<LiveStream>>()
    /**
     * Every stream fetched by loadCategories; liveStreams holds only the chosen category's
     * streams.
     */
    val items = MutableLiveData<List<LiveStream>>()
    val error = MutableLiveData<String>()
    val epgStream = MutableLiveData<LiveStream>()
    // True from the start of a load until it succeeds; a failed load leaves it true.
    val loading = MutableLiveData<Boolean>()

    /**
     * Set by loadCategories. account() dereferences it with !!, so calling loadChannels first
     * throws inside its try and shows up as the connection error.
     */
    private var prefs: SharedPreferences? = null

    private fun account(): Pair<String, String> {
        val prefs = prefs!!
        // The API base is reconfigured from the stored baseUrl on every call, before the api is
        // used.
        RetrofitClient.configureRetrofit(prefs.getString("baseUrl", "") ?: "")
        return Pair(prefs.getString("username", "") ?: "", prefs.getString("password", "") ?: "")
    }

    fun loadCategories(context: Context) = viewModelScope.launch {
        prefs = context.getSharedPreferences("UnitVPrefs", 0)
        loading.value = true
        try {
            val (user, pass) = account()
            val cats = RetrofitClient.api.getLiveCategories(user, pass)
            // The two requests run one after another; a failed streams response is ignored and
            // leaves items unchanged.
            val all = RetrofitClient.api.getLiveStreams(user, pass)
            if (all.isSuccessful) items.value = all.body() ?: emptyList()
            // items may already be set even when the categories request then fails.
            if (cats.isSuccessful) { categories.value = cats.body() ?: emptyList(); loading.value = false }
            else error.value = "Falha ao carregar categorias (${cats.code()})"
        } catch (e: Exception) {
            error.value = "Erro de conexão ao carregar canais"
        }
    }

    fun loadChannels(category: Categorizable) = viewModelScope.launch {
        loading.value = true
        try {
            val (user, pass) = account()
            // CountrySection is the "All" entry, so no category id is sent.
            val id = if (category is CountrySection) null else category.categoryId
            val resp = RetrofitClient.api.getLiveStreams(user, pass, id)
            if (resp.isSuccessful) { liveStreams.value = resp.body() ?: emptyList(); loading.value = false }
            else error.value = "Falha ao carregar canais (${resp.code()})"
        } catch (e: Exception) {
            error.value = "Erro de conexão ao carregar canais"
        }
    }

    fun selectCategory(category: Categorizable) = loadChannels(category)
}
