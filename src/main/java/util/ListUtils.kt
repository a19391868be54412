package util

object ListUtils {
    /** The element at [index] when it is in the list and not past [maxIndex], else null. */
    fun <T> getOrNullInRange(list: List<T>, index: Int, maxIndex: Int): T? =
        if (index <= maxIndex) list.getOrNull(index) else null
}
