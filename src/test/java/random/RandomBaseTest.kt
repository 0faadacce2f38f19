/*
 * Checks RandomBase's nextInt calls and ThreadLocalPlatformRandom, which gives each thread its own
 * java.util.Random.
 */
package random

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.concurrent.thread

class RandomBaseTest {
    @Test
    fun nextIntVaries() {
        // Probabilistic: the test fails only if all 20 draws come out equal.
        assertTrue(List(20) { RandomBase.nextInt() }.toSet().size > 1)
    }

    @Test
    fun nextIntStaysBelowItsBound() {
        val rolls = List(600) { RandomBase.nextInt(6) }
        assertTrue(rolls.all { it in 0..<6 })
        // With 600 rolls of a bound of 6, every value from 0 to 5 is expected to appear.
        assertEquals(6, rolls.toSet().size)
        assertThrows(IllegalArgumentException::class.java) { RandomBase.nextInt(0) }
    }

    @Test
    fun eachThreadHasItsOwnRandom() {
        val random = ThreadLocalPlatformRandom()
        assertSame(random.platformRandom, random.platformRandom)
        var other: java.util.Random? = null
        thread { other = random.platformRandom }.join()
        // The same thread always gets the same Random, while another thread gets a different one.
        assertNotSame(random.platformRandom, other)
    }
}
