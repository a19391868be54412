/*
 * Wraps a FileInfo callback so that a non-null result has this wrapper's fileUid written onto it
 * before it is forwarded; a null result and the error pass through unchanged.
 */
package app.downloader.manager

import com.code.app.downloader.model.FileInfo

class FileInfoCallback(
    private val callback: (FileInfo?, Throwable?) -> Unit,
    private val fileUid: String,
) : (FileInfo?, Throwable?) -> Unit {
    override fun invoke(fileInfo: FileInfo?, error: Throwable?) {
        callback(fileInfo?.apply { this.fileUid = this@FileInfoCallback.fileUid }, error)
    }
}
