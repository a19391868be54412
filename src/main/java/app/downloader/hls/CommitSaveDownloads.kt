/*
 * Inserts the given downloads through the DAO only when the database is open, logging any insert
 * failure; the callback runs in every case.
 */
package app.downloader.hls

import hls.download.HlsDownload

internal suspend fun HlsFetch.commitSaveDownloads(
    vararg downloads: HlsDownload,
    callback: (() -> Unit)? = null
) {
    if (database.isOpen) {
        runCatching {
            downloadDao.insertAll(*downloads)
        }.onFailure {
            it.logger()
        }
        callback?.invoke()
    } else callback?.invoke()
}
