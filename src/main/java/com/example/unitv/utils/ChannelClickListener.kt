/*
 * Stores the new value as a string in the given SharedPreferences under the SettingsActivity's
 * prefKey, with an asynchronous apply; owner and prefs must be those types or the casts throw.
 */
package com.example.unitv.utils

import android.content.SharedPreferences
import com.example.unitv.activities.SettingsActivity

/** Kind 4: the DNS value changed; it is kept under the activity's key. */
class ChannelClickListener(val kind: Int, val owner: Any, val prefs: Any) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        (prefs as SharedPreferences).edit().putString((owner as SettingsActivity).prefKey, value as String?).apply()
    }
}
