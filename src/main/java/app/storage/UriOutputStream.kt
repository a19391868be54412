package app.storage

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * Writes into a file:// or content:// Uri at a position that can be moved, so a download can
 * resume where it stopped. The Uri is opened read-write and is not truncated.
 */
class UriOutputStream(context: Context, val uri: Uri) : OutputStream() {

    private val descriptor: ParcelFileDescriptor =
        context.contentResolver.openFileDescriptor(uri, "rw")
            ?: throw FileNotFoundException("Could not open $uri")
    private val output = FileOutputStream(descriptor.fileDescriptor)

    /** Where the next write goes, in bytes from the start. */
    var position: Long
        get() = output.channel.position()
        set(value) {
            output.channel.position(value)
        }

    /** The current length of the file in bytes. */
    fun size(): Long = output.channel.size()

    override fun write(b: Int) = output.write(b)

    override fun write(b: ByteArray, off: Int, len: Int) = output.write(b, off, len)

    override fun flush() = output.flush()

    override fun close() {
        try {
            output.close()
        } finally {
            descriptor.close()
        }
    }
}
