package app.downloader.hls

import dalraria.StorageManager2

/**
 * Returns whether the storage handler can access this download's cache directory.
 */
internal suspend fun HlsFetch.cleanDownloadCache(downloadId: Int):Boolean{
    val downloadDir  = HlsCacheDirs.getDownloadFile(context,downloadId)
    return StorageManager2.instance.getHandler(context).canAccessFile(context,downloadDir)
}
