package app.downloader.manager

import android.content.Context
import android.net.Uri
import app.storage.UriOutputStream
import java.io.File

class ContentDataSourceFactory(context: Context, userAgent: String) : ff.b_2(context, userAgent) {

    override fun f(requestSpan: ff.e_2.c_2): ff.s {
        // Strings accepted by ff.g_2.u are parsed as URIs; content and file URIs are used as is;
        // anything else is a file path.
        val uri = if (ff.g_2.u(requestSpan.d)) {
            Uri.parse(requestSpan.d)
        } else if (requestSpan.e.scheme == "content" || requestSpan.e.scheme == "file") {
            requestSpan.e
        } else {
            Uri.fromFile(File(requestSpan.d))
        }
        return try {
            val outputStream = UriOutputStream(a, uri)
            object : ff.s() {
                override fun p(b: ByteArray, size: Int) {
                    outputStream.write(b, 0, size)
                }

                override fun flush() {
                    outputStream.flush()
                }

                override fun close() {
                    outputStream.close()
                }

                override fun b(f: Long) {
                    outputStream.position = f
                }
            }.apply {
                // Writes start at the beginning until b moves the position.
                outputStream.position = 0L
            }
        } catch (e: Throwable) {
            timber.log.Timber.e(e)
            super.f(requestSpan)
        }
    }
}
