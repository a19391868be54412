package buffer.util

import bytestring.Buffer
import bytestring.Options
import bytestring.Segment

import java.io.EOFException

@JvmField
val HEX_DIGIT_BYTES =
    "0123456789abcdef".toByteArray(Charsets.UTF_8)

/** Reads the line that ends at [newline] and consumes its `\n` or `\r\n` terminator. */
@Throws(EOFException::class)
fun Buffer.readUtf8Line(newline :Long) :String =
	if (newline > 0 && getByte(newline - 1) == '\r'.toByte())
		/**
		 * Leave the carriage return out of the result, then skip both it and the newline.
		 */
		readUtf8(newline - 1).also{ skip(2) }
	else
		readUtf8(newline).also{ skip(1) }

/**
 * Returns the index of the option in [options] that this buffer starts with, -1 if none matches,
 * or -2 if [selectTruncated] is set and the buffer ends before a match completes.
 */
fun Buffer.selectPrefix(options :Options, selectTruncated :Boolean) :Int {
	// A buffer without a head holds no bytes, so nothing can match.
	val head = this.head ?: return if (selectTruncated) -2 else -1

	var s: Segment? = head
	var data = head.data
	var pos = head.pos
	var limit = head.limit

	val trie = options.trie
	var triePos = 0

	var prefixIndex = -1

	Trie@ while (true) {
		// Each trie node starts with its scan or select count, then the option that ends here, or
		// -1.
		val scanOrSelect = trie[triePos++]

		val possibleSelection = trie[triePos++]
		if (possibleSelection != -1) {
			prefixIndex = possibleSelection
		}

		val nextStep :Int

		if (s == null) {
			break // Out of data to match.
		}

		if (scanOrSelect < 0) {
			// Scan: take multiple bytes from the buffer and the trie, looking for any mismatch.
			val scanByteCount = -1 * scanOrSelect
			val trieLimit = triePos + scanByteCount
			while (true) {
				val byte = data[pos++].toInt() and 0xff
				val mismatch = byte != trie[triePos++]
				val trieExhausted = triePos == trieLimit
				if (mismatch) {
					// The buffer doesn't contain this prefix.
					return prefixIndex
				}

				if (pos == limit) {
					// Segments form a circular list, so coming back to head means every byte has
					// been read.
					s = s!!.next!!
					data = s.data
					pos = s.pos
					limit = s.limit
					if (s === head) {
						// Data ran out before all the scanned bytes were compared.
						if (!trieExhausted) break@Trie // Out of data to match.
						s = null // No more segments! The next trie node will be our last.
					}
				}

				if (trieExhausted) {
					// We matched a full string. Take this selection!
					nextStep = trie[triePos]
					break
				}
			}
		} else {
			// Select: take one byte from the buffer and find a match in the trie.
			val selectChoiceCount = scanOrSelect
			val byte = data[pos++].toInt() and 0xff
			val selectLimit = triePos + selectChoiceCount
			while (true) {
				if (triePos == selectLimit) return prefixIndex // No matching prefix.
				if (byte == trie[triePos]) {
					break
				}
				triePos++
			}

			// The next-step entries follow the choice bytes, one per choice, at the same offset.
			nextStep = trie[triePos + selectChoiceCount]

			if (pos == limit) {
				s = s.next
				data = s!!.data
				pos = s.pos
				limit = s.limit
				if (s === head) {
					s = null // No more segments! The next trie node will be our last.
				}
			}
		}

		// Non-negative steps are option indexes; negative ones are the negated trie position of
		// the next node.
		if (nextStep >= 0) return nextStep // Found a match!
		triePos = -nextStep // Continue searching.
	}

	// Reached only when data ran out before an option fully matched.
	if (selectTruncated) return -2 // The buffer was exhausted mid-scan!
	return prefixIndex
}
