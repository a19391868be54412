/*
 * Reads, writes, copies and deletes files by plain java.io paths first, and falls back to Storage
 * Access Framework document trees when a path is not directly writable. Each file operation looks
 * up a DalraRia for the path through StorageHandler.getDalraRia and uses its canWrite, findFile,
 * createFile or permission. For access requests, requestStoragePermission or pickDirectory stores
 * callbacks and requestPath, then checkPermission either finishes, shows the picker dialog or asks
 * for the runtime write permission. handleActivityResult persists a granted tree Uri and runs
 * checkPermission again, and finishRequest hands the outcome to the stored callbacks once, so only
 * one request can be pending at a time.
 */
package dalraria

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.UriPermission
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.os.StatFs
import android.os.storage.StorageManager
import android.system.Os
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import okio.BufferedSink
import okio.buffer
import okio.sink
import okio.source
import app.storage.DalraRia
import app.storage.UriOutputStream
import storage.UriPermissionComparator
import app.storage.getExternalCacheRoots
import app.storage.getPathFromUri
import app.storage.isInAppDataDir
import app.storage.parseTreePermission
import storage.removeRedundantPermissions
import app.storage.toAbsolutePath
import dalraria.StorageManager2 as DeviceUtils
import usage.UsageDialogListener
import util.PathUtils
import java.io.File
import java.io.IOException

/**
 * Keeps the state of one access request between the call that starts it and the activity result
 * that ends it; a second request started before finishRequest overwrites the stored callbacks.
 */
internal class SafFileManager(val appContext: Context) : StorageHandler {
    /**
     * Volume the current request targets; set by initWith or pickDirectory, looked up lazily by
     * checkPermission when null, and cleared by close.
     */
    var volume: DalraRia? = null
    /**
     * Invoked by finishRequest with the outcome and then set back to null.
     */
    var resultCallback: ((Boolean) -> Unit)? = null
    var doneCallback: (() -> Unit)? = null
    var pathCallback: ((String) -> Unit)? = null
    /**
     * Set by requestStoragePermission or pickDirectory; checkPermission and showExternalFileDialog
     * read it, so calling them before either throws UninitializedPropertyAccessException.
     */
    lateinit var requestPath: String

    override fun initWith(context: Context, storagePath: String) {
        volume = StorageHandler.getDalraRia(context, storagePath)
    }

    /**
     * Dropping the callbacks means a result arriving later reaches no caller.
     */
    override fun close() {
        volume = null
        resultCallback = null
        doneCallback = null
        pathCallback = null
    }

    @Throws(IOException::class)
    override fun getFreeSpace(filePath: String): Long {
        // Negative marks an unknown size; a failed stage leaves it negative so the next stage
        // runs.
        var freeSpace = -1L
        var error: Throwable? = null
        try {
            freeSpace = StatFs(filePath).availableBytes
        } catch (t: Exception) {
            Logger.logWarning(t)
            error = t
        }
        if (freeSpace < 0L) {
            // fall back to the app's external cache dir that lies on the same volume
            val fileDataRoot = "/Android/data/${appContext.packageName}"
            for (dir: File? in appContext.externalCacheDirs) {
                if (dir == null) continue
                val rootPath: String = dir.absolutePath
                // Splitting on the app data root keeps the volume root as the first part. For
                // instance "/storage/1111-2222/Android/data/<pkg>/cache" gives
                // "/storage/1111-2222", which matches a filePath such as
                // "/storage/1111-2222/Movies/a.mp4".
                val parts: List<String> = rootPath.split(fileDataRoot)
                if (parts.size > 1 && filePath.startsWith(parts.first())) {
                    try {
                        freeSpace = StatFs(rootPath).availableBytes
                        // Only the first matching cache dir is tried, whether StatFs succeeds or
                        // throws.
                        break
                    } catch (t: Exception) {
                        Logger.logWarning(t)
                        error = t
                        break
                    }
                }
            }
        }
        if (freeSpace < 0L) {
            // query the file system of the file itself through a descriptor
            var fd: ParcelFileDescriptor? = null
            try {
                // With exists set, the lookup only returns a Uri for a file that is already
                // present.
                val fileUri = getUriForFile(appContext, filePath, true)
                if (fileUri != null) {
                    fd = appContext.contentResolver.openFileDescriptor(fileUri, "r")
                    val stat = Os.fstatvfs(fd!!.fileDescriptor)
                    // Available blocks times fragment size, for example 1000 blocks of 4096 bytes
                    // give 4,096,000 bytes.
                    freeSpace = stat.f_bavail * stat.f_frsize
                } else throw IOException("Could not find $filePath")
            } catch (t: Throwable) {
                Logger.logError(t)
                error = t
                // Resetting keeps the final check from returning a partial value and makes it
                // throw instead.
                freeSpace = -1L
            } finally {
                try {
                    fd?.close()
                } catch (t: Throwable) {
                    Logger.logWarning(t)
                }
            }
        }
        if (freeSpace >= 0) return freeSpace
        // Rethrows the error recorded by the last stage that failed, so the caller sees the most
        // recent cause.
        throw error ?: IOException("Could not get free space")
    }

    @Throws(IOException::class)
    override fun getFileDetails(
        context: Context, filePath: String, size: Long?
    ): UriOutputStream? {
        // Paths in the app's own data dir are written through a file Uri; other paths use an
        // existing document first and create one only when none is found, giving null if both
        // fail.
        return if (filePath.contains("/Android/data/${context.packageName}", ignoreCase = true)) {
            UriOutputStream(context, Uri.fromFile(File(filePath)))
        } else {
            val uri: Uri? = getUriForFile(context, filePath, true) ?: createFileUri(
                context,
                filePath
            )
            if (uri != null) UriOutputStream(context, uri) else null
        }
    }

    /**
     * A resolved volume decides by its own write access; without one, the legacy storage
     * permission decides, which is granted at install time below Android M.
     */
    override fun canWritePath(context: Context, filePath: String): Boolean {
        val volume: DalraRia? = StorageHandler.getDalraRia(context.applicationContext, filePath)
        return if (volume != null) volume.canWrite() else {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    @Throws(IOException::class)
    fun copyTree(context: Context, src: File, dest: File): Boolean {
        var success: Boolean
        val destVolume: DalraRia? = StorageHandler.getDalraRia(context, dest.absolutePath)
        val srcVolume: DalraRia? = StorageHandler.getDalraRia(context, dest.absolutePath)
        if (src.isFile) {
            success = copySingleFile(context, src, dest)
        } else {
            val srcRoot: String = src.absolutePath
            val destRoot: String = dest.absolutePath
            // Top-down order visits each folder before its children, so folders exist before their
            // files are written.
            val srcFiles: Sequence<File> = src.walkTopDown()
            success = true
            for (file: File in srcFiles) {
                val filePath: String = file.absolutePath
                // Maps a source path onto the destination by swapping the root prefix, e.g. src
                // /a/x, dest /b/y and file /a/x/sub/f give /b/y/sub/f.
                val relPath: String = filePath.replace(srcRoot, destRoot)
                val destPath = File(relPath)
                val result = if (file.isDirectory) getOrCreateFolder(
                    context, destPath
                ) else {
                    // The parent folder is ensured again for each file, which also covers the
                    // top-level destination folder.
                    destPath.parentFile?.let { getOrCreateFolder(context, it) }
                    copySingleFile(
                        context, file, destPath
                    )
                }
                // The result is computed before the AND, so every entry is still attempted after a
                // failure, while the source is kept.
                success = success && result
            }
        }
        // the source is removed only once everything was copied
        return if (success) deleteFile(context, src) else false
    }

    @Throws(IOException::class)
    fun copySingleFile(context: Context, sourceFile: File, targetFile: File): Boolean {
        val destVolume: DalraRia? = StorageHandler.getDalraRia(context, targetFile.absolutePath)
        val sink: BufferedSink? = if (destVolume != null && destVolume.canWrite()) {
            destVolume.createFile(targetFile.absolutePath, false)
                ?.let { destVolume.context.contentResolver.openOutputStream(it) }
                ?.sink()?.buffer()
        } else null
        if (sink != null) {
            // The sink is closed by its own use block, so buffered bytes are flushed
            // before the exists check.
            val written: Long = sink.use { out ->
                sourceFile.source().use { source -> out.writeAll(source) }
            }
            // An empty source writes zero bytes and so also counts as a failed copy.
            return written > 0L && targetFile.exists()
        }
        return false
    }

    @Throws(IOException::class)
    override fun copyFileTo(context: Context, sourceFile: File, targetFile: File): Boolean {
        return if (sourceFile.exists() && sourceFile.renameTo(targetFile)) {
            true
        } else {
            val destVolume: DalraRia? = StorageHandler.getDalraRia(context, targetFile.absolutePath)
            if (destVolume != null && destVolume.canWrite()) {
                // The source document is searched in the destination's volume, so this fallback
                // only finds sources in that same tree.
                val srcFile: DocumentFile? = destVolume.findFile(sourceFile.absolutePath)
                if (srcFile != null && srcFile.exists()) {
                    if (sourceFile.parent == targetFile.parent)
                        srcFile.renameTo(targetFile.name)
                    else copyTree(context, sourceFile, targetFile)
                } else false
            } else false
        }
    }

    @Throws(IOException::class)
    override fun copyFile(context: Context, sourcePath: String, targetPath: String): Boolean =
        copyTree(context, File(sourcePath), File(targetPath))

    /**
     * With exists false, builds a document Uri inside the persisted tree directly from the
     * relative path, and falls back to findFile when that gives nothing or throws.
     */
    override fun getUriForFile(context: Context, filePath: String, exists: Boolean): Uri? {
        val volume: DalraRia? = StorageHandler.getDalraRia(context, filePath)
        // Paths inside the app's data dir, or without a SAF volume and a persisted grant over it,
        // resolve to file Uris. They give null when the file is absent.
        return if (!isInAppDataDir(context, filePath) && volume?.permission != null) {
            if (exists) volume.findFile(filePath)?.uri
            else {
                volume.permission?.let { perm: UriPermission ->
                    val volumeRoot: String = volume.rootPath ?: getPathFromUri(context, perm.uri) ?: ""
                    var exact: DocumentFile? = null
                    if (PathUtils.isUnderPath(filePath, volumeRoot)) {
                        exact = runCatching {
                            // Normalises the relative path to one leading slash and no trailing
                            // slash, e.g. root "/storage/1111-2222" and
                            // "/storage/1111-2222/Movies/" give "/Movies", while the root itself
                            // gives an empty path.
                            val relPath: String = filePath.replace(volumeRoot, "").let {
                                if (!it.startsWith("/")) "/$it" else it
                            }.let {
                                if (it.endsWith("/")) {
                                    if (it.length == 1) "" else it.substring(0, it.length - 1)
                                } else it
                            }
                            // The relative path is appended to the tree document Uri with
                            // Uri.encode, so its slashes become encoded characters inside one
                            // document id.
                            DocumentFile.fromTreeUri(context, perm.uri)?.uri?.toString()?.let { treeUri ->
                                DocumentFile.fromTreeUri(
                                    context, Uri.parse(treeUri + Uri.encode(relPath))
                                )
                            }
                        }.onFailure(Logger::logError).getOrNull()
                    }
                    // Returns from getUriForFile itself, skipping the findFile lookup below.
                    exact?.uri?.let { return it }
                }
                volume.findFile(filePath)?.uri
            }
        } else {
            val file: File = File(filePath)
            if (file.exists()) Uri.fromFile(file) else null
        }
    }

    override fun getStorageRoot(context: Context, filePath: String): DalraRia? =
        StorageHandler.getDalraRia(context, filePath)

    @Throws(IOException::class)
    override fun createFileUri(context: Context, filePath: String): Uri? {
        val volume: DalraRia? = StorageHandler.getDalraRia(context, filePath)
        val appFileDir = "/Android/data/${context.packageName}"
        val fileUri = if (!filePath.contains(appFileDir, ignoreCase = true)
            && volume != null && volume.canWrite()
        ) {
            volume.createFile(filePath, true)
        } else File(filePath).also {
            // create the parent dir if needed
            val dir = it.parentFile
            if (dir != null && !dir.exists()) dir.mkdirs()
            // ensure the file exists
            if (!it.exists()) it.createNewFile()
        }.let { Uri.fromFile(it) }
        return fileUri
    }

    /**
     * Only checks that a volume resolves for the path, not that it can be written.
     */
    override fun hasFileAccess(context: Context, file: File): Boolean =
        StorageHandler.getDalraRia(context, file.absolutePath) != null

    @Throws(IOException::class)
    override fun createFolder(context: Context, folder: String): Boolean =
        getOrCreateFolder(context, File(folder))

    @Throws(IOException::class)
    override fun getOrCreateFolder(context: Context, folder: File): Boolean {
        var success = true
        if (!folder.exists()) {
            success = folder.mkdirs()
            if (!success) StorageHandler.getDalraRia(context, folder.absolutePath)?.let {
                success = it.canWrite()
                if (success) {
                    success = it.ensureDirectory(folder.absolutePath)
                }
            }
        }
        return success
    }

    /**
     * File.length gives 0 for a missing file.
     */
    override fun getFileSize(filePath: String): Long = File(filePath).length()

    // The interface's other names for the operations above, as its callers use them.
    override fun getLastModified(filePath: String): Long = File(filePath).lastModified()

    override fun exists2(filePath: String): Boolean = fileExists(filePath)

    override fun canAccessFile(context: Context, file: File): Boolean = hasFileAccess(context, file)

    override fun canAccessPath(context: Context, filePath: String): Boolean = hasFileAccess(context, File(filePath))

    override fun deleteFolder(context: Context, filePath: String): Boolean = createFolder(context, filePath)

    override fun deleteFolderAt(context: Context, path: File): Boolean = getOrCreateFolder(context, path)

    override fun deletePath(context: Context, filePath: String): Boolean =
        deleteFile(context, File(filePath))

    /**
     * Deletes through java.io first, recursively for folders, and only when that fails asks a
     * writable volume to delete the matching document; any missing step gives false.
     */
    override fun deleteFile(context: Context, file: File): Boolean {
        val deleted: Boolean = file.isFile && file.delete()
                || file.isDirectory && file.deleteRecursively()
        return deleted || StorageHandler.getDalraRia(context, file.absolutePath)?.let { volume ->
            if (volume.canWrite()) volume.findFile(file.absolutePath)?.delete() ?: false
            else false
        } ?: false
    }

    override fun fileExists(filePath: String): Boolean {
        // Content Uri strings are checked by opening and closing an input stream; any failure is
        // logged and means absent.
        if (filePath.startsWith("content")) {
            return try {
                appContext.contentResolver.openInputStream(Uri.parse(filePath))?.close()
                true
            } catch (t: Throwable) {
                Logger.logError(t)
                false
            }
        }
        if (File(filePath).exists()) return true
        val volume: DalraRia? = StorageHandler.getDalraRia(appContext, filePath)
        // The document lookup runs only on a writable volume, so files on a read-only tree that
        // java.io cannot see report false.
        return volume != null && volume.canWrite() && volume.findFile(filePath)?.exists() == true
    }

    override fun pickDirectory(
        activity: FragmentActivity, startPath: String?, writeAccess: Boolean,
        callback: ((String) -> Unit)?
    ) {
        pathCallback = callback
        requestPath = ""
        volume = DalraRia(activity.applicationContext, requestPath, UNKNOWN_TREE_PICKER_REQUEST)
        // Write access goes through the explanation dialog first; otherwise the picker launches
        // directly.
        if (writeAccess) {
            openSafPicker(activity, startPath ?: requestPath)
        } else {
            launchPicker(activity, startPath)
        }
    }

    /**
     * Order matters: result, then the chosen root path or an empty string, then done; clearing
     * afterwards makes a repeated call do nothing.
     */
    fun finishRequest(successfull: Boolean) {
        resultCallback?.invoke(successfull)
        pathCallback?.invoke(volume?.rootPath ?: "")
        doneCallback?.invoke()
        resultCallback = null
        doneCallback = null
        pathCallback = null
    }

    private fun hasWritePermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

    override fun requestStoragePermission(
        activity: FragmentActivity, storagePath: String, doneCallback: (() -> Unit)?,
        resultCallback: ((Boolean) -> Unit)?,
    ) {
        this.resultCallback = resultCallback
        this.doneCallback = doneCallback
        requestPath = storagePath
        checkPermission(activity, fromActivityResult = false)
    }

    override fun handleActivityResult(
        activity: FragmentActivity, requestCode: Int, resultCode: Int, data: Intent?
    ): Boolean {
        if (requestCode == WRITE_PERMISSION_REQUEST) {
            checkPermission(activity, true)
            return true
        }
        val handled = volume?.let { vol ->
            if (requestCode == vol.requestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    val uri: Uri? = data?.data
                    val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    // Read and write grants are taken together; takePersistableUriPermission keeps
                    // the tree access across restarts.
                    activity.grantUriPermission(activity.packageName, uri, flags)
                    // take persistent access
                    activity.contentResolver.takePersistableUriPermission(uri!!, flags)
                    // For a tree of unknown root, keeps the first persisted grant in comparator
                    // order whose Uri equals the result, and accepts it only when both its tree
                    // path and resolved root are non-empty; otherwise rootPath and permission end
                    // up null.
                    if (vol.requestCode == UNKNOWN_TREE_PICKER_REQUEST
                        || vol.basePath.isEmpty()
                    ) {
                        val context: Context = vol.context
                        var path: String? = null
                        val permission: UriPermission? =
                            context.contentResolver.persistedUriPermissions
                                .sortedWith(UriPermissionComparator)
                                .firstOrNull { perm -> perm.uri == uri }
                                ?.takeIf { p ->
                                    val treePath: String = parseTreePermission(p).first
                                    val rootPath: String? = getPathFromUri(
                                        context,
                                        DocumentFile.fromTreeUri(context, p.uri)!!.uri
                                    )
                                    if (treePath.isNotEmpty() && !rootPath.isNullOrEmpty()) {
                                        path = toAbsolutePath(rootPath)
                                        true
                                    } else false
                                }
                        vol.rootPath = path
                        vol.permission = permission
                    } else {
                        vol.resolveRootPermission()
                    }
                    // Runs after the new grant is persisted, with the volume's context.
                    removeRedundantPermissions(vol.context)
                }
                true
            } else false
        } ?: false
        return if (handled) {
            checkPermission(activity, true)
            true
        } else false
    }

    fun checkPermission(activity: FragmentActivity, fromActivityResult: Boolean) {
        // The volume lookup runs on the IO dispatcher and the decision back on the lifecycle
        // scope. A writable volume finishes with true, a volume without write access opens the
        // picker, and no volume falls back to the legacy permission. When fromActivityResult is
        // set, no UI is opened again and the request finishes with false.
        activity.lifecycleScope.launch {
            val applicable: Boolean = withContext(Dispatchers.IO) {
                if (volume == null) {
                    volume = StorageHandler.getDalraRia(activity.applicationContext, requestPath)
                }
                volume != null
            }
            if (applicable) {
                if (volume != null && volume!!.canWrite()) {
                    finishRequest(true)
                } else {
                    if (fromActivityResult) {
                        finishRequest(false)
                    } else {
                        openSafPicker(activity, requestPath)
                    }
                }
            } else if (hasWritePermission(activity)) {
                finishRequest(true)
            } else if (fromActivityResult) {
                finishRequest(false)
            } else {
                // Requested with WRITE_PERMISSION_REQUEST, the code handleActivityResult checks
                // for before anything else.
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    WRITE_PERMISSION_REQUEST
                )
            }
        }
    }

    fun openSafPicker(activity: FragmentActivity, path: String) {
        // Only televisions between Android N and P use the per-volume access intent for the volume
        // holding the path; every other device shows the explanation dialog.
        if (DeviceUtils.isTelevision(activity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                showExternalFileDialog(activity, path)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val root = File(path)
                val storageMgr = activity.getSystemService(Context.STORAGE_SERVICE) as StorageManager
                val storageVolume = storageMgr.getStorageVolume(root)
                if (storageVolume != null) {
                    try {
                        @Suppress("DEPRECATION")
                        storageVolume.createAccessIntent(null)?.also { intent ->
                            ActivityCompat.startActivityForResult(
                                activity, intent, VOLUME_ACCESS_REQUEST, null
                            )
                        }
                    } catch (e: ActivityNotFoundException) {
                        // Without an activity for the volume access intent, the generic tree
                        // picker is launched instead.
                        launchPicker(activity, path)
                    } catch (e: Throwable) {
                        Toast.makeText(activity, R.string.error_generic, Toast.LENGTH_LONG).show()
                        Logger.logWarning(e)
                    }
                }
            } else {
                showExternalFileDialog(activity, path)
            }
        } else {
            showExternalFileDialog(activity, path)
        }
    }

    fun launchPicker(activity: Activity, path: String?) {
        // Errors from launching are shown as a toast and logged rather than thrown; with no volume
        // nothing launches.
        try {
            volume?.requestAccess(activity, path)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                activity, R.string.error_no_permission_activity_handler, Toast.LENGTH_LONG
            ).show()
            Logger.logWarning(e)
        } catch (e: Throwable) {
            Toast.makeText(activity, R.string.error_generic, Toast.LENGTH_LONG).show()
            Logger.logWarning(e)
        }
    }

    fun showExternalFileDialog(fragActivity: FragmentActivity, initialPath: String) {
        // The target folder is only described for requests with a known path. A file path is shown
        // as its parent folder, e.g. ".../0/Download/v.mp4" gives ".../0/Download".
        val message: String = if (volume == null || volume!!.requestCode != UNKNOWN_TREE_PICKER_REQUEST) {
            val path: String = File(requestPath).let {
                if (it.isDirectory) it.absolutePath else it.parent ?: ""
            }
            val storageRoots: List<String> = getExternalCacheRoots(fragActivity)
            val internalRoot: String = Environment.getExternalStorageDirectory().absolutePath
            // The internal storage root is replaced by its display title; for other volumes the
            // last matching cache root is replaced by the SD card title.
            val displayPath: String = when {
                path.startsWith(internalRoot) -> path.replace(
                    internalRoot, fragActivity.getString(R.string.title_internal_storage)
                )
                else -> {
                    val externalRoot: String = fragActivity.getString(R.string.title_sdcard)
                    var modPath: String = path
                    for (storagePath: String in storageRoots) {
                        if (path.startsWith(storagePath)) modPath =
                            path.replace(storagePath, externalRoot)
                    }
                    modPath
                }
            }
            fragActivity.getString(R.string.message_writing_to, displayPath)
        } else ""
        AlertDialog.Builder(fragActivity, R.style.AppTheme_Alert).apply {
            setTitle(R.string.title_dialog_external_file_permission)
            val content: String = fragActivity.getString(R.string.message_dialog_external_file_permission)
            setMessage("$content\n\n$message")
            setCancelable(false)
            // Buttons are added here so getButton can find them after show; their click listeners
            // are replaced below.
            setPositiveButton(R.string.btn_select, ClickHandlers.DISMISS)
            setNegativeButton(R.string.btn_cancel, ClickHandlers.DISMISS)
            if (!DeviceUtils.isTelevision(fragActivity)) setNeutralButton(
                R.string.btn_usage, UsageDialogListener
            )
        }.show().also { dialog: AlertDialog ->
            // the buttons get their own listeners so that a click does not close the dialog by itself
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                ?.setOnClickListener(ConfirmSelectListener(this, fragActivity, initialPath, dialog))
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                ?.setOnClickListener(CancelClickListener(this, dialog))
            if (!DeviceUtils.isTelevision(fragActivity)) {
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                    ?.setOnClickListener(UsageHelpListener(fragActivity))
            }
        }
    }

    /**
     * Request codes that tell this handler's results apart in handleActivityResult; they must
     * differ from other codes the host activity uses.
     */
    companion object {
        private const val UNKNOWN_TREE_PICKER_REQUEST = 10002
        private const val VOLUME_ACCESS_REQUEST = 3929
        private const val WRITE_PERMISSION_REQUEST = 3930
    }
}
