package random

import java.util.Random

/**
 * A [RandomBase] that answers through a [java.util.Random].
 */
internal abstract class AbstractPlatformRandom : RandomBase() {
    abstract val platformRandom: Random

    override fun nextInt(): Int = platformRandom.nextInt()

    /**
     * java.util.Random throws IllegalArgumentException unless until is positive, so 0 throws.
     */
    override fun nextInt(until: Int): Int = platformRandom.nextInt(until)
}

/** The instance behind [RandomBase.Default]. */
internal fun defaultPlatformRandom(): RandomBase = ThreadLocalPlatformRandom()
