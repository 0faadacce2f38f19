/*
 * Wraps a JVM class as a declaration container for use without full reflection. Equality and
 * hashing depend only on jClass, ignoring moduleName, and reading members always throws.
 */
package kotlin.jvm.internal

import kotlin.jvm.KotlinReflectionNotSupportedError
import kotlin.reflect.KCallable

/**
 * Simplest implementation of [ClassDeclarationContainer].
 */
internal class PackageReference(override val jClass: Class<*>, private val moduleName: String) : ClassDeclarationContainer {

    override fun equals(other: Any?): Boolean = other is PackageReference && jClass == other.jClass

    override fun hashCode(): Int = jClass.hashCode()

    override val members: Collection<KCallable<*>>
        get() = throw KotlinReflectionNotSupportedError()

    override fun toString(): String {
        return "$jClass (Kotlin reflection is not available)"
    }
}
