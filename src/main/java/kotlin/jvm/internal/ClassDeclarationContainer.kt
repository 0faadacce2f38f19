package kotlin.jvm.internal

import kotlin.reflect.KDeclarationContainer

/**
 * A declaration container backed by a JVM class.
 * @property jClass the container of the declaration, as a JVM class.
 */
interface ClassDeclarationContainer : KDeclarationContainer {
    /**
     * The container of the declaration, as a JVM class.
     */
    public val jClass: Class<*>
}
