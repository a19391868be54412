package app.downloader.manager

import dalraria.StorageManager2
import kotlin.jvm.internal.Ref
import java.io.File

// retrieve the file uri using the storage access framework
suspend fun fileUriCoroutine(
    manager: TotalDownloadManager,
    saveFile: Ref.ObjectRef<File>
) = StorageManager2.getHandler(manager.context)
    .createFileUri(
        context = manager.context,
        path = saveFile.element.absolutePath
    )
