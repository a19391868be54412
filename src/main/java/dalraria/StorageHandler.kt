/*
 * Declares the storage operations the app routes through one handler: permission requests and
 * their activity results, directory picking, access and write checks, URI lookup, and reading,
 * copying, creating and deleting files and folders by path or File. Most members are abstract;
 * getStorageRoot is the only method with a body and simply forwards to the companion's
 * getDalraRia, so implementations share its volume lookup. Methods marked with IOException may
 * throw it to their callers.
 */
package dalraria

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.storage.DalraRia
import app.storage.UriOutputStream
import app.storage.findVolumeRoot
import java.io.File
import java.io.IOException

interface StorageHandler {
    fun initWith(context: Context, storagePath: String)

    fun requestStoragePermission(
        activity: FragmentActivity,
        storagePath: String,
        onDismiss: (() -> Unit)?,
        onResult: ((Boolean) -> Unit)?
    )

    fun handleActivityResult(
        activity: FragmentActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ): Boolean

    fun pickDirectory(
        activity: FragmentActivity,
        path: String?,
        writable: Boolean = true,
        callback: ((String) -> Unit)?,
    )

    fun canAccessFile(context: Context, file: File): Boolean

    fun canAccessPath(context: Context, filePath: String): Boolean

    fun hasFileAccess(context: Context, file: File): Boolean

    fun getUriForFile(context: Context, filePath: String, forWrite: Boolean): Uri?

    @Throws(IOException::class)
    fun getFileDetails(
        context: Context,
        filePath: String,
        size: Long? = null
    ): UriOutputStream?

    @Throws(IOException::class)
    fun deleteFolder(context: Context, filePath: String): Boolean

    @Throws(IOException::class)
    fun deleteFolderAt(context: Context, path: File): Boolean

    fun canWritePath(context: Context, filePath: String): Boolean

    fun getStorageRoot(context: Context, filePath: String): DalraRia? {
        return getDalraRia(context, filePath)
    }

    @Throws(IOException::class)
    fun createFileUri(context: Context, path: String): Uri?

    @Throws(IOException::class)
    fun getFileSize(filePath: String): Long

    fun getLastModified(filePath: String): Long

    fun exists2(filePath: String): Boolean

    @Throws(IOException::class)
    fun copyFile(context: Context, sourcePath: String, targetPath: String): Boolean

    @Throws(IOException::class)
    fun copyFileTo(context: Context, sourceFile: File, targetFile: File): Boolean

    fun close()

    @Throws(IOException::class)
    fun getFreeSpace(filePath: String): Long

    @Throws(IOException::class)
    fun createFolder(context: Context, folder: String): Boolean

    @Throws(IOException::class)
    fun getOrCreateFolder(context: Context, folder: File): Boolean

    fun deletePath(context: Context, filePath: String): Boolean

    fun deleteFile(context: Context, file: File): Boolean

    fun fileExists(filePath: String): Boolean

    companion object {
        /**
         * The SAF volume for filePath, with the persisted grant that covers it if there is one;
         * null for a path on no storage volume and under no grant, which the callers take as a
         * plain file path.
         */
        fun getDalraRia(context: Context, filePath: String): DalraRia? {
            val f = File(filePath)
            // isFile is true only for an existing regular file, so a directory or a missing path
            // is used as given; for an existing /a/b.txt the folder becomes /a, and an existing
            // file with no parent yields null.
            val parentFolder = if (f.isFile) f.parent ?: return null else filePath
            // A DalraRia is always constructed here, even when takeIf then discards it because it
            // has no permission and findVolumeRoot finds no volume for the folder.
            return DalraRia(context.applicationContext, parentFolder, 3929)
                .takeIf { it.permission != null || findVolumeRoot(context, parentFolder) != null }
        }
    }
}
