// Stand-in for the Flutter engine's MethodChannel: sets a channel's handler on the messenger.
package io.flutter.plugin.common

/**
 * This stub ignores the codec argument, whereas Flutter's MethodChannel uses it to decode calls
 * and encode replies.
 */
class MethodChannel(
    private val messenger: BinaryMessenger,
    private val name: String,
    codec: MethodCodec = StandardMethodCodec.INSTANCE,
    private val taskQueue: BinaryMessenger.TaskQueue? = null,
) {
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler, taskQueue)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }
}
