/*
 * Stores a Long under a longPreferencesKey, so this int setter writes 64-bit values through one
 * suspending DataStore edit.
 */
package io.flutter.plugins.sharedpreferences

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey

internal suspend fun SharedPreferencesPlugin.setInt(key: String, value: Long) {
    val dataStoreKey = longPreferencesKey(key)
    getSharedPreferencesDataStore(context).edit { preferences -> preferences[dataStoreKey] = value }
}
