/*
 * Holds a length and offset pair; ZERO has both set to 0.
 */
package playlist

data class ByteRange(
        val length: Int,
        val offset: Int
) {
    companion object {
        val ZERO = ByteRange(0, 0)
    }
}
