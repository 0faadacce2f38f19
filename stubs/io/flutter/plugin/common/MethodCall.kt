// Stand-in for the Flutter engine's MethodCall: the decoded method name and arguments.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?) {
    /** Reads one entry of a map argument. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}
