/*
 * Wraps a file-info-and-error callback as a Function2 that passes both arguments through
 * unchanged.
 */
package app.downloader.hls

import com.code.app.downloader.model.FileInfo

internal class FetchedCallbackAdapter(private val fetchedCallback: (FileInfo?, Throwable?) -> Unit) :
    Function2<FileInfo?, Throwable?, Unit> {
    override fun invoke(t: FileInfo?, t2: Throwable?) {
        fetchedCallback(t, t2)
    }
}
