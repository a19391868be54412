/*
 * Holds a byte string spread over several byte arrays instead of one contiguous array. A directory
 * of cumulative logical ends and per-array start offsets maps positions into those arrays.
 * getByte, rangeEquals, startsWith and write find the first segment with SegmentLookup.segmentOf,
 * then walk consecutive segments, turning logical positions into array positions. Hashing visits
 * each slice in order. base64, hex, toString, toAsciiLowercase and serialization first flatten the
 * content into a plain ByteString through copyToByteArray. The superclass is given
 * ByteString.EMPTY's data, so the content lives only in segments and directory.
 */
package bytestring

import app.util.ActivityUtils
import bytes.SegmentLookup
import java.security.MessageDigest
import kotlin.math.min

/**
 * directory holds segments.size cumulative end positions followed by segments.size start offsets
 * into each array. For example, a slice of length 3 at array offset 2 followed by a slice of
 * length 3 at offset 0 gives directory [3, 6, 2, 0] and size 6.
 */
class SegmentedByteString(
    @Transient val segments: Array<ByteArray>,
    @Transient val directory: IntArray
) : ByteString(ByteString.EMPTY.data) {

    /**
     * Each slice is fed into one MessageDigest. Its start comes from the second half of directory
     * and its length is the difference between consecutive ends, so the digest equals that of the
     * flattened bytes.
     */
    override fun hash(algorithm: String): ByteString {
        val instance = MessageDigest.getInstance(algorithm)
        var prevEnd = 0
        val segments = segments
        val segEnd = segments.size
        for (i_seg in 0 until segEnd) {
            // Get start index of this segment
            val segStart = directory[segEnd + i_seg]

            // Get end index of this segment
            val currentEnd = directory[i_seg]
            val segLen = currentEnd - prevEnd
            prevEnd = currentEnd

            instance.update(segments[i_seg], segStart, segLen)
        }
        return ByteString(instance.digest())
    }

    override fun size(): Int {
        // The last cumulative end is the total length.
        return directory[segments.size - 1]
    }

    override fun equals(other: Any?): Boolean {
        // Another ByteString is equal when it has the same size and startsWith matches all size()
        // bytes. Anything that is not a ByteString is unequal.
        if (other !== this) {
            return if (other is ByteString) {
                other.size() == size() && startsWith(other, size())
            } else {
                false
            }
        }
        return true
    }

    override fun getByte(index: Int): Byte {
        // Checks one byte at index against the total size before the segment lookup.
        ActivityUtils.checkOffsetAndCount(directory[segments.size - 1].toLong(), index.toLong(), 1L)
        val seg = SegmentLookup.segmentOf(this, index)

        val seg_start = if (seg == 0) 0 else directory[seg - 1]
        val segdirectory = directory
        val seg_stt1 = segdirectory[segments.size + seg]

        // The array position is the logical index minus the segment's logical start plus its array
        // offset. With directory [3, 6, 2, 0], index 4 in segment 1 maps to 4 - 3 + 0 = 1.
        val index2 = index - seg_start + seg_stt1
        val nis = segments[seg]
        return nis[index2]
    }

    override fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean {
        // An out-of-range offset or count on either side returns false instead of throwing.
        if (offset < 0 || offset > size() - byteCount || otherOffset < 0 || otherOffset > other.size - byteCount) {
            return false
        }
        val offset2 = byteCount + offset
        var seg = SegmentLookup.segmentOf(this, offset)

        var seg_start = offset
        var seg_start2 = otherOffset
        // Each pass compares the current segment's part up to offset2, advances both positions by
        // that length, and moves on to the next segment.
        while (seg_start < offset2) {
            val start = if (seg == 0) 0 else directory[seg - 1]
            val segdir = directory
            val d_local = segdir[seg] - start
            val segdir2 = directory
            val segdir3 = segdir2[segments.size + seg]
            val len = min(offset2, d_local + start) - seg_start
            val index = segdir3 + (seg_start - start)

            if (!ActivityUtils.arrayRangeEquals(segments[seg], index, other, seg_start2, len)) {
                return false
            }
            seg_start2 += len
            seg_start += len
            seg++
        }
        return true
    }

    override fun hashCode(): Int {
        // A cachedHashCode of 0 means the hash has not been computed yet, so content whose hash is
        // 0 is recomputed on every call.
        var result = cachedHashCode
        if (result == 0) {
            result = 1
            var prevEnd = 0
            val segments = segments
            for ((i_seg, val_seg) in segments.withIndex()) {
                val currentEnd = directory[i_seg]
                val segEnd = directory[segments.size + i_seg]
                val segLen = currentEnd - prevEnd
                prevEnd = currentEnd

                for (i in segEnd until segEnd + segLen) {
                    // Starting from 1, each byte is folded in logical order as result * 31 + byte,
                    // using the byte's signed value.
                    result = (result * 31) + val_seg[i]
                }
            }
            cachedHashCode = result
        }
        return result
    }

    override fun startsWith(prefix: ByteString, prefixOffset: Int): Boolean {
        // prefixOffset acts as the number of leading bytes to compare. A count larger than size()
        // returns false.
        if (size() - prefixOffset >= 0) {
            var prevEnd = 0
            var seg = SegmentLookup.segmentOf(this, 0)

            var seg_start = 0
            while (prevEnd < prefixOffset) {
                val start = if (seg == 0) 0 else directory[seg - 1]
                val d_local = directory[seg] - start
                val d2 = directory[segments.size + seg]
                val len = min(prefixOffset, d_local + start) - prevEnd

                // The prefix compares its bytes from seg_start against this segment's slice, so
                // the prefix's own rangeEquals applies the bounds checks.
                if (!prefix.rangeEquals(seg_start, segments[seg], d2 + (prevEnd - start), len)) {
                    return false
                }
                seg_start += len
                prevEnd += len
                seg++
            }
            return true
        }
        return false
    }

    /**
     * Appends the first n bytes to buffer as one Segment per slice, built from the segment arrays
     * and linked into the buffer's circular list. Afterwards buffer.size grows by n.
     */
    override fun write(buffer: Buffer, n: Int) {
        var seg = SegmentLookup.segmentOf(this, 0)

        var start_off = 0
        while (start_off < n) {
            val seg_start = if (seg == 0) 0 else directory[seg - 1]
            val end = directory[seg]
            val len = min(n, (end - seg_start) + seg_start) - start_off
            val d1 = directory[segments.size + seg]
            val d2 = (start_off - seg_start) + d1

            val bytes = segments[seg]
            val segment = Segment(bytes, d2, d2 + len, true)
            val chk = buffer.head
            // An empty buffer takes the segment as a head linked to itself. Otherwise the segment
            // is pushed onto the tail, head.prev.
            if (chk == null) {
                segment.prev = segment
                segment.next = segment
                buffer.head = segment
            } else {
                chk.prev!!.push(segment)
            }

            start_off += len
            seg++
        }
        buffer.size += n.toLong()
    }

    /**
     * Copies each slice, in segment order, into a new array of size() bytes.
     */
    fun copyToByteArray(): ByteArray {
        val result = ByteArray(size())
        var i_dst = 0

        var prev_start = 0
        var segIndex = 0
        for (byte_seg in segments) {
            val offset = directory[segments.size + segIndex]
            val currentEnd2 = directory[segIndex]
            val seg_len = currentEnd2 - prev_start
            prev_start = currentEnd2

            byte_seg.copyInto(result, i_dst, offset, offset + seg_len)
            i_dst += seg_len
            segIndex++
        }
        return result
    }

    /**
     * Java serialization writes the returned flat ByteString in place of this object, because
     * segments and directory are transient.
     */
    private fun writeReplace(): Any {
        return toByteString()
    }

    override fun base64(): String {
        return toByteString().base64()
    }

    override fun hex(): String {
        return toByteString().hex()
    }

    override fun toByteArray(): ByteArray {
        return copyToByteArray()
    }

    override fun toAsciiLowercase(): ByteString {
        return toByteString().toAsciiLowercase()
    }

    fun toByteString(): ByteString {
        return ByteString(copyToByteArray())
    }

    override fun toString(): String {
        return toByteString().toString()
    }
}
