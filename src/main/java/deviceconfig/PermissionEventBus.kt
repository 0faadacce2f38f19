package deviceconfig

/**
 * Process-wide bus, so every subscriber sees events posted from any handler instance.
 */
object PermissionEventBus {
    // Stream that every posted event goes through.
    private val bus: ua.a_2<Any> = ua.a_2.m()

    // Get the events of a specific class type only.
    fun <T> ofType(eventType: Class<T>): ja.a_2<T> = bus.h(eventType)

    // Post a new event to the bus.
    fun post(event: Any) = bus.d(event)
}
