/*
 * Supplies one java.util.Random per thread, created on that thread's first read of platformRandom,
 * so no two threads draw from the same generator.
 */
package random

import java.util.Random

internal class ThreadLocalPlatformRandom : AbstractPlatformRandom() {

    private val implStorage = ImplStorage()

    override val platformRandom: Random
        get() {
            return implStorage.get()
        }

    /** Holds one [Random] per thread. */
    private class ImplStorage : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }

}
