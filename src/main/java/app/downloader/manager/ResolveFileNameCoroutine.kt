/*
 * When the target path already exists, moves saveFile to the next free name from AppUtils and sets
 * finalFileName to match; both refs are changed in place for the caller to read.
 */
package app.downloader.manager

import app.util.AppUtils
import dalraria.StorageHandler
import kotlin.jvm.internal.Ref
import java.io.File

// resolve file name conflicts
suspend fun resolveFileNameCoroutine(
    sam: StorageHandler,
    saveFile: Ref.ObjectRef<File>,
    finalFileName: Ref.ObjectRef<String>
) {
    if (sam.exists2(saveFile.element.absolutePath)) {
        saveFile.element = File(AppUtils.INSTANCE.nextAvailableFileName(saveFile.element.absolutePath))
        finalFileName.element = saveFile.element.name
    }
}
