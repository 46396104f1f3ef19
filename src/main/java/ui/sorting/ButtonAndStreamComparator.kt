/*
 * Orders toggle buttons and live or VOD streams, reading a helper from target whose type depends
 * on kind: a toggle group, an activity, a keyword list, a FilmesFragment or another comparator.
 * Kinds 3 to 6 chain, asking the target comparator first and only breaking its ties themselves, so
 * a wrapped ButtonAndStreamComparator or ChannelComparator must be built for the same element
 * type.
 */
package ui.sorting

import app.renrerio.FilmesFragment
import com.example.unitv.activities.CanaisJogosActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.models.VodStream
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import ui.channellist.ChannelComparator

class ButtonAndStreamComparator(val target: Any, val kind: Int) : Comparator<Any?> {
    
	override fun compare(o1: Any?, o2: Any?): Int {
		return when (kind) {
			0 -> {
			    val button = o1 as MaterialButton
			    val other = o2 as MaterialButton
			    // Ties on isChecked put unpressed buttons before pressed ones, then fall back to child
			    // position, so distinct children of the group never compare equal.
			    var result = button.isChecked.compareTo(other.isChecked)
			    if (result == 0) {
			        result = button.isPressed.compareTo(other.isPressed)
			        if (result == 0) {
			            // Fall back to the order of the buttons inside the group
			            val group = target as MaterialButtonToggleGroup
			            // indexOfChild gives -1 for a view that is not in the group, so such a
			            // button sorts first.
			            result = group.indexOfChild(button).compareTo(group.indexOfChild(other))
			        }
			    }
			    result
			}
			1 -> {
			    val name = (o2 as LiveStream).name
			    val activity = target as CanaisJogosActivity
				// Arguments are swapped, so streams sort by descending sortName value.
				compareValues(CanaisJogosActivity.sortName(activity, name), CanaisJogosActivity.sortName(activity, (o1 as LiveStream).name))
			}
			2 -> {
			    // Streams whose name matches more keywords come first
			    val name = (o2 as LiveStream).name.lowercase()
			    val keywords = target as ArrayList<String>
			    // Example: keywords "sport" and "hd" both match "sport hd", giving 2, so that
			    // stream sorts before one matching only 1.
			    val matches = keywords.count { name.contains(it) }
			    val otherName = (o1 as LiveStream).name.lowercase()
				compareValues(matches, keywords.count { otherName.contains(it) })
			}
			3 -> {
			    val innerCmp = target as ButtonAndStreamComparator
			    val base = innerCmp.compare(o1, o2)
				if (base != 0) return base
				val stream = o2 as LiveStream
				val other = o1 as LiveStream
				// Boolean false sorts before true, so with swapped arguments names containing 4K
				// or FHD come first among ties.
				compareValues(stream.name.uppercase().contains("4K") || stream.name.uppercase().contains("FHD"), other.name.uppercase().contains("4K") || other.name.uppercase().contains("FHD"))
			}
			4 -> {
			    val innerCmp = target as ButtonAndStreamComparator
			    val base = innerCmp.compare(o1, o2)
				if (base != 0) return base
				// Any name with FHD also contains HD, so it counts here too.
				compareValues((o2 as LiveStream).name.uppercase().contains("HD"), (o1 as LiveStream).name.uppercase().contains("HD"))
			}
			5 -> {
			    val cmp = target as ChannelComparator
			    val base = cmp.compare(o1, o2)
				if (base != 0) return base
				// Ties from the ChannelComparator go to the higher streamId first.
				compareValues((o2 as VodStream).streamId, (o1 as VodStream).streamId)
			}
			6 -> {
			    val cmp = target as ChannelComparator
			    val base = cmp.compare(o1, o2)
				if (base != 0) return base
				compareValues((o2 as VodStream).streamId, (o1 as VodStream).streamId)
			}
			else -> {
			    val added = (o2 as VodStream).added
			    val fragment = target as FilmesFragment
				// Swapped arguments put the larger parsed timestamp first.
				compareValues(fragment.parseTimestamp(added), fragment.parseTimestamp((o1 as VodStream).added))
			}
		}
	}
}
