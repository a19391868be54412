/*
 * Receives a changed download together with an optional item id.
 */
package app.downloader.manager

import com.code.app.downloader.model.DownloadUpdate
import java.io.Serializable

interface DownloadUpdateListener {
    fun onUpdate(download: DownloadUpdate, itemId: Serializable?)
}
