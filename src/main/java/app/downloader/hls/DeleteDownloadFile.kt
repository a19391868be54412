package app.downloader.hls

import dalraria.StorageManager2

/**
 * Returns whether the storage handler can access the given file path.
 */
internal suspend fun HlsFetch.deleteDownloadFile(file: String): Boolean {
    return StorageManager2.instance.getHandler(context)
        .canAccessPath(context, file)
}
