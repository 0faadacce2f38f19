/*
 * Sends setInt and setDouble through the engine on the shared preferences channel. It then reads
 * the stored values back through getSharedPreferencesDataStore, which keeps the first DataStore
 * made in the process.
 */
package io.flutter.plugins.sharedpreferences

import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import host.StandInEngine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedPreferencesPluginTest {
    private val engine = StandInEngine(SharedPreferencesPlugin())

    /**
     * data.first() takes the current snapshot and blocks until it is read.
     */
    private fun stored() = runBlocking { getSharedPreferencesDataStore(engine.activity.applicationContext).data.first() }

    @Test
    fun storesAnIntWholeBeyond32Bits() {
        // 5000000000 is larger than Int's maximum of 2147483647, so this checks the value is kept
        // whole under a long key.
        val arguments = mapOf("key" to "launches", "value" to 5000000000L)
        assertEquals("success true", engine.call("plugins.flutter.io/shared_preferences_android", "setInt", arguments))
        assertEquals(5000000000L, stored()[longPreferencesKey("launches")])
    }

    @Test
    fun storesADouble() {
        val arguments = mapOf("key" to "volume", "value" to 0.25)
        assertEquals("success true", engine.call("plugins.flutter.io/shared_preferences_android", "setDouble", arguments))
        // The double is checked under a double key with the value it was sent.
        assertEquals(0.25, stored()[doublePreferencesKey("volume")])
    }
}
