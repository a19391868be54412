/*
 * Holds the state of an EBML element parser (an 8-byte scratch buffer, a stack of element headers
 * with their sizes, and a VarintReader) plus a helper that turns input bytes into an unsigned
 * big-endian number.
 */
package ebml;

import java.io.IOException;
import java.util.ArrayDeque;

import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.mkv.EbmlProcessor;

public final class EbmlReader {
    public final byte[] buffer = new byte[8];
    public EbmlProcessor currentElement;
    public final ArrayDeque<ElementHeader> elementStack = new ArrayDeque<>();
    public long elementSize;
    public int state;
    public int varintLength;
    public final VarintReader varintReader = new VarintReader();

    public static final class ElementHeader {
        public final int elementId;
        public final long elementSize;

        public ElementHeader(int id, long size) {
            this.elementId = id;
            this.elementSize = size;
        }
    }

    // Reads byteLength bytes as a big-endian unsigned value
    public final long readUnsignedBytes(ExtractorInput extractorInput, int byteLength) throws IOException {
        // byteLength must be 0 to 8, the size of buffer; masking each byte with 255 stops 0xFF
        // from sign-extending to -1, so bytes 01 02 give 258.
        extractorInput.readFully(this.buffer, 0, byteLength);
        long value = 0;
        for (int i = 0; i < byteLength; i++) {
            value = (value << 8) | (((long) buffer[i]) & 255);
        }
        return value;
    }
}
