/*
 * Single-method callback that receives the Flutter ActivityPluginBinding when an activity
 * attaches.
 */
package deviceconfig

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

fun interface ActivityAware {
    fun attach(binding: ActivityPluginBinding)
}
