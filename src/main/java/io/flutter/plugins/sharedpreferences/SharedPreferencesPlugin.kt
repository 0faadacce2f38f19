package io.flutter.plugins.sharedpreferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.runBlocking
import java.io.File

/**
 * Answers "setInt" and "setDouble" on the shared preferences channel, storing through DataStore.
 */
class SharedPreferencesPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    internal lateinit var context: Context

    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, "plugins.flutter.io/shared_preferences_android")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // A missing key or value makes !! throw before any reply; runBlocking holds this thread
        // until the call inside returns, so success follows the write.
        when (call.method) {
            // Ints arrive as any Number; they are passed on as Long.
            "setInt" -> runBlocking { setInt(call.argument("key")!!, call.argument<Number>("value")!!.toLong()) }
            "setDouble" -> runBlocking { setDouble(call.argument("key")!!, call.argument<Number>("value")!!.toDouble()) }
            else -> return result.notImplemented()
        }
        // Only setInt and setDouble reach here; the else branch returns after notImplemented, so
        // no call is answered twice.
        result.success(true)
    }
}

/**
 * Process-wide: every plugin instance and the test's reader share the one DataStore kept by the
 * getter below.
 */
private var dataStore: DataStore<Preferences>? = null

/**
 * DataStore allows one instance per file in a process, so the first one made is kept.
 */
@Synchronized
internal fun getSharedPreferencesDataStore(context: Context): DataStore<Preferences> =
    dataStore ?: PreferenceDataStoreFactory.create(
        produceFile = { File(context.filesDir, "FlutterSharedPreferences.preferences_pb") },
    ).also { dataStore = it }
