/*
 * A list callback that does nothing, used as the fixed inner callback of DownloadListCallback.
 */
package app.downloader.manager

import com.code.app.downloader.model.DownloadUpdate

object EmptyListCallback : (List<DownloadUpdate>) -> Unit {
    override fun invoke(it: List<DownloadUpdate>) = Unit
}
