/*
 * Peeks an EBML size varint without advancing the read position, returns its value with the length
 * marker removed, and adds the bytes peeked to the running bytesRead count.
 */
package ebml;

import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;


public final class VintSizeReader {
    public int bytesRead;
    public final ParsableByteArray buffer = new ParsableByteArray(8);

    public final long readVarintSize(ExtractorInput extractorInput) throws IOException {
        extractorInput.peekFully(this.buffer.getData(), 0, 1, false);
        int byte1 = this.buffer.getData()[0] & 255;
        if (byte1 == 0) {
            return Long.MIN_VALUE;
        }
        // The position of the first set bit gives the number of extra bytes
        int mask = 128;
        int byteCount = 0;
        while ((byte1 & mask) == 0) {
            byteCount++;
            mask >>= 1;
        }
        // For a first byte of 0x40 the loop stops at mask 64 with byteCount 1, value starts at 0,
        // and a following byte 05 yields 5.
        long value = byte1 & (mask ^ -1);
        extractorInput.peekFully(this.buffer.getData(), 1, byteCount, false);
        for (int i = 0; i < byteCount; i++) {
            value = (this.buffer.getData()[i + 1] & 255) + (value << 8);
        }
        this.bytesRead = this.bytesRead + byteCount + 1;
        return (long) value;
    }
}
