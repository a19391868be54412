/*
 * Implements StorageHandler by forwarding nearly every call to a delegate handler picked at
 * runtime. The delegate is chosen in selectDelegate, which initWith and requestStoragePermission
 * both call; any other method called before either of them throws IllegalStateException from
 * requireDelegate. Selection takes the first registered StorageProvider that is available, else a
 * new SafFileManager, and closes the previous delegate when it changes. The path arguments passed
 * to initWith and selectDelegate do not influence which handler is chosen.
 */
package dalraria

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.storage.UriOutputStream
import java.io.File
import java.io.IOException

class StorageRouter(private val context: Context) : StorageHandler {

    /**
     * Null until the first selection; replaced, with the old one closed, each time selectDelegate
     * picks a different handler.
     */
    private var delegate: StorageHandler? = null

    override fun initWith(context: Context, storagePath: String) {
        selectDelegate(storagePath)
    }

    override fun requestStoragePermission(
        activity: FragmentActivity,
        storagePath: String,
        onDismiss: (() -> Unit)?,
        onResult: ((Boolean) -> Unit)?
    ) {
        // Selecting again here means a provider that became available since initWith is picked up
        // before the request is forwarded.
        selectDelegate(storagePath)
        requireDelegate().requestStoragePermission(
            activity, storagePath, onDismiss, onResult
        )
    }

    override fun handleActivityResult(
        activity: FragmentActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        return requireDelegate().handleActivityResult(activity, requestCode, resultCode, data)
    }

    override fun pickDirectory(
        activity: FragmentActivity,
        path: String?,
        writable: Boolean,
        callback: ((String) -> Unit)?
    ) {
        return requireDelegate().pickDirectory(activity, path, writable, callback)
    }

    override fun canAccessFile(context: Context, file: File): Boolean {
        // Goes through this class's canAccessPath with the absolute path, so the delegate's own
        // canAccessFile is never called.
        return canAccessPath(context, file.absolutePath)
    }

    override fun canAccessPath(context: Context, filePath: String): Boolean {
        return requireDelegate().canAccessPath(context, filePath)
    }

    override fun hasFileAccess(context: Context, file: File): Boolean {
        return requireDelegate().hasFileAccess(context, file)
    }

    override fun getUriForFile(context: Context, filePath: String, forWrite: Boolean): Uri? {
        return requireDelegate().getUriForFile(context, filePath, forWrite)
    }

    @Throws(IOException::class)
    override fun getFileDetails(context: Context, filePath: String, size: Long?): UriOutputStream? {
        return requireDelegate().getFileDetails(context, filePath, size)
    }

    override fun deleteFolder(context: Context, filePath: String): Boolean {
        return requireDelegate().deleteFolder(context, filePath)
    }

    override fun deleteFolderAt(context: Context, directory: File): Boolean {
        // Likewise reduced to deleteFolder on the absolute path; the delegate's deleteFolderAt is
        // not used.
        return deleteFolder(context, directory.absolutePath)
    }

    override fun canWritePath(context: Context, filePath: String): Boolean {
        return requireDelegate().canWritePath(context, filePath)
    }

    @Throws(IOException::class)
    override fun createFileUri(context: Context, path: String): Uri? {
        return requireDelegate().createFileUri(context, path)
    }

    @Throws(IOException::class)
    override fun getFileSize(filePath: String): Long {
        return requireDelegate().getFileSize(filePath)
    }

    override fun exists2(filePath: String): Boolean {
        return requireDelegate().exists2(filePath)
    }

    @Throws(IOException::class)
    override fun copyFile(context: Context, sourcePath: String, targetPath: String): Boolean {
        return requireDelegate().copyFile(context, sourcePath, targetPath)
    }

    override fun getLastModified(filePath: String): Long {
        return requireDelegate().getLastModified(filePath)
    }

    @Throws(IOException::class)
    override fun copyFileTo(context: Context, sourceFile: File, targetFile: File): Boolean {
        return requireDelegate().copyFileTo(context, sourceFile, targetFile)
    }

    override fun close() {
        // Throws IllegalStateException if no delegate was ever selected; the closed delegate
        // remains the one later calls go to.
        requireDelegate().close()
    }

    @Throws(IOException::class)
    override fun getFreeSpace(filePath: String): Long = requireDelegate().getFreeSpace(filePath)

    @Throws(IOException::class)
    override fun createFolder(context: Context, folder: String): Boolean =
        requireDelegate().createFolder(context, folder)

    @Throws(IOException::class)
    override fun getOrCreateFolder(context: Context, folder: File): Boolean =
        requireDelegate().getOrCreateFolder(context, folder)

    override fun deletePath(context: Context, filePath: String): Boolean =
        requireDelegate().deletePath(context, filePath)

    override fun deleteFile(context: Context, file: File): Boolean =
        requireDelegate().deleteFile(context, file)

    override fun fileExists(filePath: String): Boolean = requireDelegate().fileExists(filePath)

    /** Ensures a handler is initialized before use. */
    fun requireDelegate(): StorageHandler {
        return delegate ?: throw IllegalStateException(
            "You need to initialize SAM first. Call 'initWith' " +
                    "or 'initWithPermissionRequest' to init."
        )
    }

    /** Selects the handler of the first available provider, falling back to SafFileManager. */
    fun selectDelegate(newPath: String) {
        val newDelegate = StorageManager2.providers.firstNotNullOfOrNull {
            // createHandler runs only for the first provider whose isAvailable is true; later
            // providers are not queried.
            if (it.isAvailable()) it.createHandler() else null
        } ?: SafFileManager(context.applicationContext)

        // Compared with equals, so a fresh handler from createHandler or a new SafFileManager
        // normally differs and the previous delegate is closed on every reselection, unless that
        // handler type defines equality otherwise; a provider returning the same instance keeps it
        // open. On the first call delegate is null and nothing is closed.
        if (newDelegate != delegate) {
            delegate?.close()
        }

        delegate = newDelegate
    }
}
