/*
 * Declares a byte destination that takes data from a Buffer, exposes a Timeout, and can be flushed
 * and closed, with each I/O method able to throw IOException.
 */
package bytestring

import java.io.Closeable
import java.io.Flushable
import java.io.IOException

interface Sink : Closeable, Flushable {

    @Throws(IOException::class)
    fun write(source: Buffer, byteCount: Long)

    fun timeout(): Timeout

    @Throws(IOException::class)
    override fun flush()

    @Throws(IOException::class)
    override fun close()

}
