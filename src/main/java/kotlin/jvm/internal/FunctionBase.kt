package kotlin.jvm.internal

/**
 * Represents a function.
 */
public interface FunctionBase<out R> : Function<R> {
    /**
     * Number of parameters of this function.
     */
    public val arity: Int
}
