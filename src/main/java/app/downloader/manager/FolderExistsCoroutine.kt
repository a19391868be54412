/*
 * Suspending check, through the storage handler's exists2, of whether the folder's absolute path
 * exists.
 */
package app.downloader.manager

import dalraria.StorageHandler
import java.io.File

suspend fun folderExists(
    sam: StorageHandler,
    folder: File,
) = sam.exists2(folder.absolutePath)
