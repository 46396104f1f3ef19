/*
 * Keeps one string preference in memory, seeded once from SharedPreferences, and passes each new
 * value to a callback.
 */
package com.example.unitv.utils

import android.content.SharedPreferences
import androidx.lifecycle.LifecycleOwner

/** Valor guardado em [key] de [prefs] ([default] sem escolha); cada novo valor vai para [onChange]. */
class StoredPreference(
    val owner: LifecycleOwner,
    val prefs: SharedPreferences,
    val key: String,
    val default: String,
    val onChange: (Any?) -> Unit
) {
    var value: String = prefs.getString(key, default) ?: default
        set(v) {
            // The setter never writes to prefs; whether the value is persisted is up to onChange.
            field = v
            onChange(v)
        }
}
