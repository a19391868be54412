/*
 * Wraps a two-argument lambda in a function-typed class; invoke passes both arguments straight
 * through.
 */
package app.downloader.hls

import com.code.app.downloader.model.FileInfo

internal class FileInfoCallback(
    private val callback: ((options: FileInfo, throwable: Throwable) -> Unit)
) : ((FileInfo, Throwable) -> Unit) {
    override fun invoke(p1: FileInfo, p2: Throwable) {
        callback.invoke(p1, p2)
    }
}
