/*
 * Reads EBML-style variable-length integers, where the highest set bit of the first byte gives the
 * total byte count. readVarint reads the first byte, sizes the rest with lengthOf, then decodes
 * them with parseVarint. state and length persist between calls, so a read interrupted after the
 * first byte resumes without reading that byte again.
 */
package ebml;

import java.io.IOException;

import com.google.android.exoplayer2.extractor.ExtractorInput;

public final class VarintReader {
    public static final long[] lengthMasks = {128, 64, 32, 16, 8, 4, 2, 1};
    public final byte[] buffer = new byte[8];
    public int length;
    public int state;

    public static long parseVarint(byte[] bytes, int length, boolean removeLengthMask) {
        long value = ((long) bytes[0]) & 255;
        if (removeLengthMask) {
            // Clears the length marker bit, so bytes 40 02 of length 2 decode to 2, or to 16386
            // when the mask is kept.
            value &= lengthMasks[length - 1] ^ -1;
        }
        for (int i = 1; i < length; i++) {
            value = (value << 8) | (((long) bytes[i]) & 255);
        }
        return value;
    }

    public static int lengthOf(int firstByte) {
        int index = 0;
        while (true) {
            long[] masks = lengthMasks;
            if (index >= masks.length) {
                return -1;
            }
            // Scans from bit 128 down; a zero first byte matches no mask and gives -1.
            if ((masks[index] & ((long) firstByte)) != 0) {
                return index + 1;
            }
            index++;
        }
    }

    // Returns -1 at the end of input and -2 when the varint is longer than maxLength
    public final long readVarint(ExtractorInput extractorInput, boolean allowEndOfInput, boolean removeLengthMask, int maxLength) throws IOException {
        if (this.state == 0) {
            if (!extractorInput.readFully(this.buffer, 0, 1, allowEndOfInput)) {
                return -1;
            }
            this.length = lengthOf(this.buffer[0] & 255);
            if (this.length == -1) {
                throw new IllegalStateException("No valid varint length mask found");
            }
            this.state = 1;
        }
        // The oversized varint's first byte is already consumed; resetting state makes the next
        // call read a fresh first byte.
        if (this.length > maxLength) {
            this.state = 0;
            return -2;
        }
        if (this.length != 1) {
            extractorInput.readFully(this.buffer, 1, this.length - 1);
        }
        this.state = 0;
        return parseVarint(this.buffer, this.length, removeLengthMask);
    }
}
