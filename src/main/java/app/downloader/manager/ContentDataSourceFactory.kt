/*
 * Extends Fetch's DefaultStorageResolver so that a request's output is written through a
 * UriOutputStream, which allows content and file URIs as targets as well as plain paths. The
 * request's file string is turned into a URI, a stream is opened on it, and the returned wrapper
 * forwards writes, flushes, closes and write offsets to that stream. If anything in opening the
 * stream throws, the error is logged and the default resolver's wrapper is returned instead.
 */
package app.downloader.manager

import android.content.Context
import android.net.Uri
import app.storage.UriOutputStream
import com.tonyodev.fetch2core.DefaultStorageResolver
import com.tonyodev.fetch2core.Downloader
import com.tonyodev.fetch2core.OutputResourceWrapper
import com.tonyodev.fetch2core.isUriPath
import java.io.File

class ContentDataSourceFactory(context: Context, userAgent: String) : DefaultStorageResolver(context, userAgent) {

    override fun getRequestOutputResourceWrapper(requestSpan: Downloader.ServerRequest): OutputResourceWrapper {
        // Strings accepted by isUriPath are parsed as URIs; content and file URIs are used as is;
        // anything else is a file path.
        val uri = if (isUriPath(requestSpan.file)) {
            Uri.parse(requestSpan.file)
        } else if (requestSpan.fileUri.scheme == "content" || requestSpan.fileUri.scheme == "file") {
            requestSpan.fileUri
        } else {
            Uri.fromFile(File(requestSpan.file))
        }
        return try {
            val outputStream = UriOutputStream(context, uri)
            object : OutputResourceWrapper() {
                override fun write(b: ByteArray, offSet: Int, size: Int) {
                    outputStream.write(b, 0, size)
                }

                override fun flush() {
                    outputStream.flush()
                }

                override fun close() {
                    outputStream.close()
                }

                // The stream position is where the next write lands, so an offset set here resumes
                // past the bytes already written.
                override fun setWriteOffset(f: Long) {
                    outputStream.position = f
                }
            }.apply {
                // A new wrapper writes from the beginning until setWriteOffset moves the position.
                outputStream.position = 0L
            }
        } catch (e: Throwable) {
            timber.log.Timber.e(e)
            super.getRequestOutputResourceWrapper(requestSpan)
        }
    }
}
