/*
 * Renames a finished download by copying its file to a new path through the storage handler, then
 * updating the record's title, path and URI and scheduling a save. The callback gets null on
 * success, an IOException when the copy reports failure, or any thrown error.
 */
package app.downloader.hls

import hls.download.HlsDownload
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dalraria.StorageManager2

internal suspend fun HlsFetch.renameCompletedDownloadFile(newFilePath: String, du: HlsDownload, callback: (Throwable?) -> Unit, file: File) {
    try {
        val newFile = File(newFilePath);
        val sam = StorageManager2.getHandler(context);
        // The copy runs on the IO dispatcher, off the caller's thread.
        val success = withContext(Dispatchers.IO) {
            return@withContext sam.copyFileTo(context, file, newFile);
        }

        if (success) {
            du.downloadTitle = newFile.getName();
            du.downloadFile = newFile.getAbsolutePath();
            // fileUri becomes null when the handler returns no URI.
            du.fileUri = sam.getUriForFile(context, newFilePath, false)?.toString();
            scheduleUpdate(du);
            callback.invoke(null);
        } else {
            callback.invoke(IOException("Could not rename file"));
        }
    }
    catch (ex: Throwable) {
        callback.invoke(ex);
    }
}
