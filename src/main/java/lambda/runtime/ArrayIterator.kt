package lambda.runtime

import java.util.NoSuchElementException

/**
 * An iterator over an array.
 *
 * @param array the array to iterate over.
 */
class ArrayIterator<T>(val array: Array<T>) : Iterator<T> {
    var index: Int = 0

	override fun hasNext(): Boolean = index < array.size

	override fun next(): T {
		try {
			return array[index++]
		} catch (e: ArrayIndexOutOfBoundsException) {
			// Undo the increment so a failed call leaves index at array.size.
			index--
			throw NoSuchElementException(e.message)
		}
	}
}
