/*
 * Writes a Double under the given key to the plugin's preferences DataStore, replacing any earlier
 * value, inside one suspending edit.
 */
package io.flutter.plugins.sharedpreferences

import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit

internal suspend fun SharedPreferencesPlugin.setDouble(key: String, value: Double) {
    val dataStoreKey = doublePreferencesKey(key)
    getSharedPreferencesDataStore(context).edit { preferences -> preferences[dataStoreKey] = value }
}
