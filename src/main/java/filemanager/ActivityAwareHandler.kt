/*
 * Lets the plugin give its handler an activity binding, or null.
 */
package filemanager

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

interface ActivityAwareHandler {
    fun bindActivity(binding: ActivityPluginBinding?)
}
