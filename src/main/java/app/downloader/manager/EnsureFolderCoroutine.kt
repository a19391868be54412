/*
 * Creates the folder through the storage handler, with the manager's context, but only when its
 * absolute path does not already exist.
 */
package app.downloader.manager

import dalraria.StorageHandler
import java.io.File

suspend fun ensureFolder(
    sam: StorageHandler,
    folder: File,
    manager: TotalDownloadManager
) {
    if (!sam.exists2(folder.absolutePath)) {
        sam.getOrCreateFolder(context = manager.context, folder = folder)
    }
}
