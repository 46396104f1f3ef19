/*
 * The Series is read from the arguments in onCreate, and the views are bound in onCreateView.
 * onViewCreated fills the header and starts a background getSeriesInfo request whose reply is
 * handled on the main thread. A reply for the same series id is kept in seriesInfo and passed to
 * SeriesDetailBinder, while a failed or thrown call goes to an error toast or handler.
 * showEpisodes sorts a season's episodes and sets an adapter whose clicks start the player with a
 * queue.
 */
package app.renrerio

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.SeriesEpisodeAdapter
import com.example.unitv.R
import com.example.unitv.activities.SeriesPlayerActivity
import com.example.unitv.models.Episode
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesInfo
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.ImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.channellist.ChannelComparator

/**
 * Shows one series passed in the arguments, then fetches its details with the stored login and
 * lists its seasons and the episodes of the chosen season.
 */
class SeriesDetailFragment : Fragment() {

    /**
     * Set only when arguments exist; with none, the first read in onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var series: Series
    private lateinit var imgBackground: ImageView
    lateinit var txtName: TextView
    lateinit var txtPlot: TextView
    lateinit var txtGenre: TextView
    lateinit var txtCast: TextView
    lateinit var txtRating: TextView
    lateinit var txtYear: TextView
    lateinit var rvTemporadas: RecyclerView
    private lateinit var rvEpisodes: RecyclerView

    /**
     * Written from the IO coroutine before the switch to the main thread; it stays null until a
     * successful reply arrives.
     */
    var seriesInfo: SeriesInfo? = null
    /**
     * Holds the sorted list currently shown; the click handler reads it to build the playback
     * queue.
     */
    private var episodes: List<Episode> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The cast throws if the "serie" entry is missing or is not a Series.
            series = it.getSerializable("serie") as Series
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_series_detail, container, false)

        imgBackground = view.findViewById(R.id.img_background)
        txtName = view.findViewById(R.id.txt_name)
        txtPlot = view.findViewById(R.id.txt_plot)
        txtGenre = view.findViewById(R.id.txt_genre)
        txtCast = view.findViewById(R.id.txt_cast)
        txtRating = view.findViewById(R.id.txt_rating)
        txtYear = view.findViewById(R.id.txt_year)
        // The seasons list is the rv_categories view of this layout.
        rvTemporadas = view.findViewById(R.id.rv_categories)
        rvEpisodes = view.findViewById(R.id.rv_episodes)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ImageLoader.loadImageOrDefault(imgBackground, series.cover, R.drawable.poster_default)
        txtName.text = series.name
        // Missing optional fields show as empty text.
        txtPlot.text = series.plot  ?: ""
        txtGenre.text = series.genre   ?: ""
        txtCast.text = series.cast    ?: ""
        txtRating.text = series.rating   ?: ""
        txtYear.text = series.releaseDate  ?: ""

        val seriesId = series.seriesId

        // Login and server address come from UnitVPrefs; a missing value becomes an empty string,
        // which skips the request below.
        val sharedPref = requireActivity().getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        val username = sharedPref.getString("username", "") ?: ""
        val password = sharedPref.getString("password", "") ?: ""
        val baseUrl = sharedPref.getString("baseUrl", "") ?: ""

        if (username.isNotEmpty() && password.isNotEmpty() && baseUrl.isNotEmpty()) {
            val xtremeApi = RetrofitClient.getApiForUrl(baseUrl)
            // lifecycleScope cancels the request when the fragment is destroyed.
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // The id is sent as text; the id in the reply is compared with the requested
                    // one below.
                    val response = xtremeApi.getSeriesInfo(username, password, seriesId = seriesId.toString())
                    if (response.isSuccessful && response.body() != null) {
                        seriesInfo = response.body()
                        withContext(Dispatchers.Main) {
                            val currentSeriesId = seriesInfo?.info?.seriesId

                            // A reply for another series, or one without info, binds nothing.
                            if (currentSeriesId == seriesId) {
                                // Seasons go to rvTemporadas and the first season's episodes are
                                // listed; a reply without episodes leaves the lists unchanged.
                                SeriesDetailBinder(this@SeriesDetailFragment).bind()
                            }
                        }
                    } else {
                        // An unsuccessful HTTP status or a null body shows the load error toast.
                        withContext(Dispatchers.Main) {
                            SeriesLoadErrorToast(this@SeriesDetailFragment).show()
                        }
                    }
                } catch (e: Exception) {
                    // Any exception thrown by the call or while parsing is logged with its message
                    // and shown as a connection error.
                    withContext(Dispatchers.Main) {
                        SeriesDetailErrorHandler(e, this@SeriesDetailFragment).handle()
                    }
                }
            }
        } else {
            Toast.makeText(context, "Dados de login não encontrados.", Toast.LENGTH_LONG).show()
        }

        // rvEpisodes takes focus right away, before the request returns; showEpisodes later moves
        // focus to txt_name.
        rvEpisodes.isFocusable = true
        rvEpisodes.isFocusableInTouchMode = true
        rvEpisodes.requestFocus()
    }

    fun showEpisodes(items: List<Episode>?) {
        // A null or empty season returns early and keeps any list already shown.
        if (items.isNullOrEmpty()) return

        // Sorted once and stored, so the adapter and the queue share the same order.
        episodes = items.sortedWith(ChannelComparator(13))

        // An episode plays with the rest of the season queued after it.
        val adapter = SeriesEpisodeAdapter(episodes) { item ->
            val ep = item as Episode
            // The queue starts at the clicked episode: clicking the 3rd of 10 gives indexOf 2 and
            // a queue of 8. indexOf finds the first equal entry.
            val queue = episodes.drop(episodes.indexOf(ep))
            startActivity(Intent(requireContext(), SeriesPlayerActivity::class.java).apply {
                // A non-numeric id is sent as -1, both here and in the queue ids.
                putExtra("extra_ep_id", ep.id.toIntOrNull() ?: -1)
                putExtra("extra_ep_ext", ep.containerExtension)
                putExtra("extra_ep_title", ep.title)
                // All three queue extras are mapped from the same list, so index i in each refers
                // to the same episode.
                putExtra("extra_queue_ids", queue.map { it.id.toIntOrNull() ?: -1 }.toIntArray())
                putStringArrayListExtra("extra_queue_exts", ArrayList(queue.map { it.containerExtension }))
                putStringArrayListExtra("extra_queue_titles", ArrayList(queue.map { it.title }))
                putExtra("extra_series_id", series.seriesId)
                putExtra("extra_series_name", series.name)
                putExtra("extra_series_cover", series.cover)
            })
        }

        // Every call sets a new layout manager and adapter, replacing the previous season's list.
        rvEpisodes.layoutManager = LinearLayoutManager(requireContext())
        rvEpisodes.adapter = adapter
        rvEpisodes.setHasFixedSize(false)

        // Posted so focus moves to txt_name after layout; the view is found from the root because
        // it is not part of rvEpisodes.
        rvEpisodes.post { rvEpisodes.getRootView().findViewById<View>(R.id.txt_name).requestFocus() }
    }
}
