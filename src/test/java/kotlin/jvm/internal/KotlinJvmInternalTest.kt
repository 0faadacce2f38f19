/*
 * Checks two classes from the Kotlin runtime's kotlin.jvm.internal package. One is
 * PackageReference, whose equality and hash depend only on its Java class. The other is the
 * iterator that arrayOf(...).iterator() returns.
 */
package kotlin.jvm.internal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test

class KotlinJvmInternalTest {
    @Test
    fun packageReferenceIsItsClassWithoutReflection() {
        val reference = PackageReference(String::class.java, "main")
        // The module names differ, yet the references are equal; only the class counts.
        assertEquals(PackageReference(String::class.java, "other"), reference)
        assertEquals(String::class.java.hashCode(), reference.hashCode())
        assertNotEquals(PackageReference(Int::class.java, "main"), reference)
        assertEquals("class java.lang.String (Kotlin reflection is not available)", reference.toString())
        // Without Kotlin reflection on the classpath, toString says so and members throws.
        assertThrows<KotlinReflectionNotSupportedError> { reference.members }
    }

    @Test
    fun arrayIteratorYieldsEachElementThenStops() {
        val iterator = arrayOf("a", "b").iterator()
        assertEquals("kotlin.jvm.internal.ArrayIterator", iterator.javaClass.name)
        assertEquals(listOf("a", "b"), listOf(iterator.next(), iterator.next()))
        // Past the last element, next throws, and hasNext stays false afterwards.
        assertThrows<NoSuchElementException> { iterator.next() }
        assertFalse(iterator.hasNext())
    }

    /**
     * reified lets callers name the exception type as a type argument; noinline is needed because
     * block is passed on as a value.
     */
    private inline fun <reified T : Throwable> assertThrows(noinline block: () -> Unit) {
        org.junit.Assert.assertThrows(T::class.java, block)
    }
}
