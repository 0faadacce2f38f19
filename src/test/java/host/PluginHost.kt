package host

import android.net.Uri
import deviceconfig.DeviceConfigPlugin
import filemanager.FileManagerPlugin
import io.flutter.plugins.sharedpreferences.SharedPreferencesPlugin
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tracking.AppTrackingTransparencyPlugin
import java.io.File

/**
 * The example host, the program's start: attaches the plugins as the engine's registrant would and
 * sends them the calls of the script named by -Dscript, printing each reply as it is answered.
 * Run with: mvn -q test -Dtest=PluginHost -Dscript=example/calls.txt
 */
@RunWith(RobolectricTestRunner::class)
class PluginHost {
    @Test
    fun run() {
        val engine = StandInEngine(
            DeviceConfigPlugin(), FileManagerPlugin(), AppTrackingTransparencyPlugin(), SharedPreferencesPlugin(),
        )
        // Without -Dscript, File(null) throws NullPointerException before any call is sent.
        File(System.getProperty("script")).forEachLine { raw ->
            val line = raw.trim()
            when {
                line.isEmpty() || line.startsWith("#") -> return@forEachLine
                // Both answer the newest permission request; @deny revokes nothing granted
                // earlier.
                line == "@grant" || line == "@deny" -> engine.answerPermissions(grant = line == "@grant")
                // "@pick <uri>" answers the pending picker with RESULT_OK and that uri.
                line.startsWith("@pick ") -> engine.answerActivityResult(Uri.parse(line.substringAfter(' ').trim()))
                line == "@detach" -> engine.detachActivity()
                else -> {
                    // limit = 3 keeps spaces inside the JSON, as in: device_configuration
                    // openSettings "notifications"; a line with one word makes the destructuring
                    // throw.
                    val parts = line.split(' ', limit = 3)
                    val (channel, method) = parts
                    val arguments = parts.getOrNull(2)?.let { decode(JSONTokener(it).nextValue()) }
                    engine.send(channel, method, arguments) { println("$channel $method -> ${it.replace("\n", "\\n")}") }
                }
            }
            // Runs after every line, directives included; startedActivities drains the list, so
            // each intent prints once.
            engine.startedActivities().forEach { println("started ${it.action} ${it.data}") }
        }
    }

    /** A JSON object becomes a Map; strings, booleans and numbers stay as org.json parsed them. */
    private fun decode(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { decode(value.get(it)) }
        // A JSON null reaches the plugin as null rather than as JSONObject.NULL.
        JSONObject.NULL -> null
        else -> value
    }
}
