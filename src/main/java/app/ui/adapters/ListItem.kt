package app.ui.adapters

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

/** A row of the mixed series/VOD list (MediaListAdapter kind 1). */
sealed class ListItem

data class SeriesItem(val series: Series) : ListItem()

data class VodItem(val stream: VodStream) : ListItem()
