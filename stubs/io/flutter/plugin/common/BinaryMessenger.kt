// Stand-in for the Flutter engine's BinaryMessenger: no bytes are encoded, each call and its
// Result are handed to the handler set for the channel name, on the calling thread.
package io.flutter.plugin.common

class BinaryMessenger {
    interface TaskQueue

    private val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()

    fun makeBackgroundTaskQueue(): TaskQueue = object : TaskQueue {}

    /**
     * Ignores taskQueue; Flutter runs the handler on the given queue.
     */
    fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?, taskQueue: TaskQueue?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Delivers a call from Dart; a channel without a handler answers notImplemented. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        val handler = handlers[channel] ?: return result.notImplemented()
        handler.onMethodCall(call, result)
    }
}
