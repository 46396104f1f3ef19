/*
 * Sorts many kinds of app objects through one comparator, where the kind value picks the ordering
 * used on every call. Each branch casts both arguments to the type it expects, so a comparator
 * must only ever be handed elements of that one type or the cast throws. Branches that pass o2
 * before o1 to compareValues give descending order, and compareValues puts null before non-null,
 * so in those swapped branches null values end up last.
 */
package ui.channellist

import android.view.View
import app.ui.adapters.CategoryItem
import com.example.unitv.activities.MainActivity
import com.example.unitv.models.Episode
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LogicalChannel
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import common.SortableItem
import androidx.core.view.ViewCompat
import java.util.Locale

/**
 * kind selects the branch in compare; any value outside 0 to 16 reaches the else branch, which
 * sorts CategoryItem names descending.
 */
class ChannelComparator(
	val kind: Int,
) : Comparator<Any?> {
	/**
	 * The activity argument is dropped; only kind is kept.
	 */
	constructor(activity: MainActivity, kind: Int) : this(kind)
	
	override fun compare(o1: Any?, o2: Any?): Int =
		when (kind) {
			0 -> (o1 as RankedEntry).rank - (o2 as RankedEntry).rank
			1 -> {
				val task = o1 as PendingTask
				val other = o2 as PendingTask
				val recyclerView = task.recyclerView
				// A task holding a view sorts before one whose view is null, whatever their
				// urgency or priority.
				if ((recyclerView == null) != (other.recyclerView == null)) {
					// Tasks that still hold a view come first
					if (recyclerView != null) -1 else 1
				} else if (task.urgent != other.urgent) {
					if (task.urgent) -1 else 1
				} else {
					// Higher priority first, then smaller distance
					val byPriority = other.priority - task.priority
					if (byPriority != 0) byPriority else task.distance - other.distance
				}
			}
			2 -> (o1 as SortableItem).order - (o2 as SortableItem).order
			3 -> (o1 as View).top - (o2 as View).top
			4 -> {
				// Higher elevation first
				val elevation = ViewCompat.getZ(o1 as View)
				val otherElevation = ViewCompat.getZ(o2 as View)
				// The floats are compared by hand into -1, 0 or 1.
				if (elevation > otherElevation) -1 else if (elevation < otherElevation) 1 else 0
			}
			5 -> compareValues((o1 as LogicalChannel).displayName.lowercase(Locale.getDefault()), (o2 as LogicalChannel).displayName.lowercase(Locale.getDefault()))
			// Arguments are swapped so later dates sort first; a stream whose date parses to null
			// sorts after dated ones.
			6 -> compareValues(MainActivity.parseDate((o2 as VodStream).added), MainActivity.parseDate((o1 as VodStream).added))
			7 -> compareValues(MainActivity.parseDate((o2 as VodStream).added), MainActivity.parseDate((o1 as VodStream).added))
			8 -> {
				// Live games first, then half time, then the rest, finished or postponed last
				val status = (o1 as MainActivity.JogoJson).status?.uppercase() ?: ""
				// Lower numbers sort first; a null status becomes an empty string and gets 3.
				val priority = when {
					status.contains("'") -> 1
					status == "INT" -> 2
					status != "FIM DE JOGO" && status != "ADIADO" && status != "ENCERRADO" -> 3
					else -> 4
				}
				val otherStatus = (o2 as MainActivity.JogoJson).status?.uppercase() ?: ""
				compareValues(
					priority,
					when {
						otherStatus.contains("'") -> 1
						otherStatus == "INT" -> 2
						otherStatus != "FIM DE JOGO" && otherStatus != "ADIADO" && otherStatus != "ENCERRADO" -> 3
						else -> 4
					},
				)
			}
			9 -> String.CASE_INSENSITIVE_ORDER.compare((o1 as LogicalChannel).displayName, (o2 as LogicalChannel).displayName)
			10 -> {
				// Compare only the letters and spaces of the category names
				val name = Regex("[^A-Z ]").replace((o1 as LiveCategory).categoryName.uppercase(Locale.getDefault()), "").trim()
				val otherName = Regex("[^A-Z ]").replace((o2 as LiveCategory).categoryName.uppercase(Locale.getDefault()), "").trim()
				compareValues(name, otherName)
			}
			11 -> compareValues((o1 as VodCategory).categoryName.lowercase(), (o2 as VodCategory).categoryName.lowercase())
			12 -> compareValues((o2 as VodCategory).categoryName.lowercase(), (o1 as VodCategory).categoryName.lowercase())
			13 -> compareValues((o1 as Episode).episodeNum, (o2 as Episode).episodeNum)
			// Strings that are not integers count as 0, and "9" sorts before "10", unlike plain
			// string order.
			14 -> compareValues((o1 as String).toIntOrNull() ?: 0, (o2 as String).toIntOrNull() ?: 0)
			// Pairs are ordered by their Long second value, largest first, with null seconds last.
			15 -> compareValues((o2 as Pair<*, *>).second as Long?, (o1 as Pair<*, *>).second as Long?)
			16 -> compareValues((o1 as CategoryItem).categoryName.lowercase(), (o2 as CategoryItem).categoryName.lowercase())
			else -> compareValues((o2 as CategoryItem).categoryName.lowercase(), (o1 as CategoryItem).categoryName.lowercase())
		}
}
