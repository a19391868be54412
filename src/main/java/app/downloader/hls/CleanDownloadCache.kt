package app.downloader.hls

import dalraria.StorageManager2

/**
 * Deletes this download's cache directory through the storage handler; true when it is deleted.
 */
internal suspend fun HlsFetch.cleanDownloadCache(downloadId: Int):Boolean{
    val downloadDir  = PlaylistDownload.getDownloadFile(context,downloadId)
    return StorageManager2.instance.getHandler(context).deleteFile(context, downloadDir)
}
