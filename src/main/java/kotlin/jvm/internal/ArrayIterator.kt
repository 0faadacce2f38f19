/*
 * Walks an array in index order. Calling next past the end restores the index and throws
 * NoSuchElementException instead of an index error.
 */
package kotlin.jvm.internal

private class ArrayIterator<T> (private val array: Array<T>) : Iterator<T> {
    private var index = 0
    override fun hasNext(): Boolean = index < array.size
    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
