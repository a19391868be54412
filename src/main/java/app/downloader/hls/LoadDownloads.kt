/*
 * Replaces entities with rows loaded on the IO dispatcher; a failed load is logged and empties
 * entities, then the callback runs.
 */
package app.downloader.hls

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HlsFetch.loadDownloads(callback: (() -> Unit)? = null) {
    val downloads = runCatching {
        withContext(Dispatchers.IO) {
            loadDownloadsFromDao()
        }
    }.getOrElse {
        it.logger()
        emptyList()
    }
    entities.clear()
    entities.addAll(downloads)
    callback?.invoke()
}
