package app.downloader.hls

import dalraria.StorageManager2

/**
 * Deletes the given file through the storage handler; true when it is deleted.
 */
internal suspend fun HlsFetch.deleteDownloadFile(file: String): Boolean {
    return StorageManager2.instance.getHandler(context)
        .deletePath(context, file)
}
