package deviceconfig

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Process-wide bus, so every subscriber sees events posted from any handler instance.
 */
object PermissionEventBus {
    // Stream that every posted event goes through.
    private val bus: PublishSubject<Any> = PublishSubject.create()

    // Get the events of a specific class type only.
    fun <T : Any> ofType(eventType: Class<T>): Observable<T> = bus.ofType(eventType)

    // Post a new event to the bus.
    fun post(event: Any) = bus.onNext(event)
}
