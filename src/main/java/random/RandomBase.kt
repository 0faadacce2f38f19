package random

import java.io.Serializable

/**
 * A base class for random number generators.
 */
public abstract class RandomBase {

    abstract fun nextInt(): Int

    abstract fun nextInt(until: Int): Int

    /**
     * The default Random instance.
     *
     * The Companion object of RandomBase also implements the methods of
     * RandomBase by delegating them to the default instance.
     * This allows to use the default instance as if it were a companion object.
     */
    companion object Default : RandomBase(), Serializable {

        /**
         * Created once when Default is initialised; both nextInt overloads forward to this one
         * instance.
         */
        private val defaultImpl: RandomBase = defaultPlatformRandom()

        override fun nextInt(): Int = defaultImpl.nextInt()

        override fun nextInt(until: Int): Int = defaultImpl.nextInt(until)
    }
}
