/*
 * Shows the programme guide for whichever stream the live screen publishes through
 * LiveTvViewModel.epgStream. It fetches the guide with the stored credentials and prints one line
 * per programme.
 */
package app.renrerio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.example.unitv.R
import com.example.unitv.models.EpgListing
import kotlinx.coroutines.launch

// Programme guide of the channel the live screen plays.
class EpgFragment : Fragment() {
    /**
     * The store, the extras and the factory each come from a ViewModelAccessor kind and are cast;
     * a result of another type fails the cast.
     */
    val viewModel: LiveTvViewModel by createViewModelLazy(
        LiveTvViewModel::class,
        { ViewModelAccessor(0, this).invoke() as ViewModelStore },
        { ViewModelAccessor(1, this).invoke() as CreationExtras },
        { ViewModelAccessor(2, this).invoke() as ViewModelProvider.Factory },
    )
    private var text: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_epg, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        text = view.findViewById(R.id.epg_text)
        // Every new stream value starts a fresh fetch; observing with the view's lifecycle stops
        // updates once the view is gone.
        viewModel.epgStream.observe(viewLifecycleOwner) { stream ->
            showMessage("Carregando programação…")
            // A missing username or password becomes an empty string.
            val prefs = requireContext().getSharedPreferences("UnitVPrefs", 0)
            // Launched in the view's scope, so a fetch that is still running is cancelled together
            // with the view.
            viewLifecycleOwner.lifecycleScope.launch {
                EpgFetcher(prefs.getString("username", "") ?: "", prefs.getString("password", "") ?: "", stream, this@EpgFragment)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // With text null, setPrograms and showMessage do nothing when a result arrives late.
        text = null
    }

    fun setPrograms(programs: List<EpgListing>?) {
        if (programs.isNullOrEmpty()) { showMessage("Programação não disponível"); return }
        // Keeps the hour and minute: for a startTime ending in "20:30:00", takeLast(8) gives
        // "20:30:00" and take(5) gives "20:30".
        text?.text = programs.joinToString("\n") { "${it.startTime.takeLast(8).take(5)}  ${it.title}" }
    }

    fun showMessage(message: String) { text?.text = message }
}
