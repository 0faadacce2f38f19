// Stand-in for the Flutter engine's codecs: the stand-in messenger encodes nothing.
package io.flutter.plugin.common

/**
 * Empty, unlike Flutter's, which declares encode and decode methods.
 */
interface MethodCodec

class StandardMethodCodec : MethodCodec {
    companion object {
        val INSTANCE = StandardMethodCodec()
    }
}
