/*
 * Shows a search screen with a text field and a grid of results fed by MediaListAdapter, and hands
 * the field's edits, key presses, editor actions and focus changes to listener objects. Loading of
 * the searchable data starts once in onCreate through SearchLoadTask. Each query goes through
 * runSearch, which numbers it with searchSequence and replaces any pending searchJob. Every
 * listener and task is given the activity itself, which exposes its views, lists, job and helpers
 * as public members.
 */
package com.example.unitv.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.BackPressCallback
import com.example.unitv.R
import com.example.unitv.models.VodStream
import com.example.unitv.utils.GridSpacingItemDecoration
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import listeners.SearchFocusListener
import listeners.SearchTextWatcher
import com.example.unitv.models.Series
import app.ui.adapters.HeaderItem
import app.tasks.GridSpanSizeLookup
import app.tasks.MediaListAdapter
import app.tasks.SearchDebounceTask
import app.tasks.SearchEditorActionListener
import app.tasks.SearchItemListener
import app.tasks.SearchKeyListener
import app.tasks.SearchLoadTask
import java.util.concurrent.atomic.AtomicInteger

class SearchActivity : AppCompatActivity() {

    lateinit var inputSearch: EditText
    lateinit var rvSearchResult: RecyclerView
    lateinit var statusText: TextView
    lateinit var searchAdapter: MediaListAdapter

    var allStreams: List<VodStream> = emptyList()
    var streams: List<Series> = emptyList()

    /**
     * Holds the latest debounced search; runSearch cancels it before launching the next one, and
     * onDestroy cancels it as well.
     */
    var searchJob: Job? = null
    val debounceMs = 280L
    /**
     * Incremented once per runSearch call, and the value is handed to that call's
     * SearchDebounceTask; after three calls the counter is 3 while the first task holds 1, so
     * older tasks can be told apart from the newest.
     */
    val searchSequence = AtomicInteger(0)
    var searching = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        inputSearch = findViewById(R.id.input_search_movie)
        rvSearchResult = findViewById(R.id.rv_search_result)
        statusText = findViewById(R.id.tv_search_status)

        searchAdapter = MediaListAdapter(
            SearchItemListener(this, 0),
            SearchItemListener(this, 1),
            2
        )
        
        // Six columns when the smallest screen width is at least 720 dp, otherwise five; for
        // example 960 dp gives 6 and 540 dp gives 5. The same count goes to the span lookup and
        // the spacing decoration so that they match the grid.
        val spanCount = if (resources.configuration.smallestScreenWidthDp >= 720) 6 else 5
        val gridLayoutManager = GridLayoutManager(this, spanCount)
        gridLayoutManager.spanSizeLookup = GridSpanSizeLookup(this, spanCount)
        rvSearchResult.layoutManager = gridLayoutManager
        rvSearchResult.adapter = searchAdapter
        rvSearchResult.itemAnimator = null
        rvSearchResult.setHasFixedSize(true)
        rvSearchResult.setItemViewCacheSize(8)
        gridLayoutManager.initialPrefetchItemCount = 4
        rvSearchResult.addItemDecoration(GridSpacingItemDecoration(spanCount))
        rvSearchResult.isFocusable = true
        rvSearchResult.isFocusableInTouchMode = true

        // Launched once per creation in lifecycleScope and kept apart from searchJob, so
        // cancellation in runSearch never touches it.
        lifecycleScope.launch { SearchLoadTask(this@SearchActivity).run() }

        inputSearch.setOnEditorActionListener(SearchEditorActionListener(this, 0))
        inputSearch.addTextChangedListener(SearchTextWatcher(this, 2))
        inputSearch.setOnKeyListener(SearchKeyListener(this, 0))
        inputSearch.onFocusChangeListener = SearchFocusListener(this, 6)
        // Focus starts in the search field, so the first typing or remote input lands there.
        inputSearch.requestFocus()

        onBackPressedDispatcher.addCallback(this, BackPressCallback(this, 7))
    }

    override fun onDestroy() {
        searchJob?.cancel()
        super.onDestroy()
    }

    /**
     * Any exception from getting or using the input method service is swallowed, so the keyboard
     * simply stays as it is instead of the app crashing.
     */
    fun hideKeyboard() {
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(inputSearch.windowToken, 0)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Passes the stream's name, id and container extension to VodPlayerActivity under the
     * extra_vod_* keys.
     */
    fun openVodPlayer(stream: VodStream) {
        val intent = Intent(this, VodPlayerActivity::class.java).apply {
            putExtra("extra_vod_name", stream.name)
            putExtra("extra_vod_id", stream.streamId)
            putExtra("extra_vod_ext", stream.containerExtension)
        }
        startActivity(intent)
    }

    /**
     * Focuses the first result that is not a HeaderItem. An empty or header-only list gives -1 and
     * nothing happens. The focus request is posted because the holder for pos may not exist until
     * the scroll is laid out; if it still does not exist, the ?. chain skips focusing.
     */
    fun forceSelectFirst() {
        val pos = (searchAdapter.data as List<*>).indexOfFirst { it !is HeaderItem }
        if (pos < 0) return
        rvSearchResult.scrollToPosition(pos)
        rvSearchResult.post { rvSearchResult.findViewHolderForAdapterPosition(pos)?.itemView?.requestFocus() }
    }

    /**
     * Each call takes the next sequence number, cancels the previous job and launches a
     * SearchDebounceTask with the query, that number and the immediate flag. For example, typing
     * 'a' and then 'ab' cancels the 'a' job and starts one that holds sequence 2.
     */
    fun runSearch(query: String, immediate: Boolean) {
        val expectedSeq = searchSequence.incrementAndGet()
        searchJob?.cancel()
        searchJob = lifecycleScope.launch { SearchDebounceTask(this@SearchActivity, query, expectedSeq, immediate).run(this) }
    }
}
