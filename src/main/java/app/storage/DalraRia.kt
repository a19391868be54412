/*
 * Maps filesystem paths onto Storage Access Framework tree permissions the app has persisted, and
 * runs file operations through the matched grant. On construction, resolveRootPermission looks for
 * a persisted tree grant that covers basePath. It stores the grant's absolute folder in rootPath
 * and the grant in permission, and later calls depend on these two fields. getRelativePath turns
 * an absolute path into one under rootPath, getDocumentFile walks that relative path from the tree
 * root, and exists, ensureDirectory, createFile and findFile build on that walk. requestAccess
 * opens the system folder picker, and resolveRootPermission must run again before a new grant is
 * used.
 */
package app.storage

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.UriPermission
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.text.TextUtils
import android.webkit.MimeTypeMap
import androidx.documentfile.provider.DocumentFile
import logging.Logger
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * SAF related utilities.
 */
class DalraRia(
  val context: Context,
  val basePath: String,
  val requestCode: Int
) {

  /**
   * Absolute folder covered by the matched grant; while null, getRelativePath throws, so
   * createFile and ensureDirectory fail and findFile returns null.
   */
  var rootPath: String? = null

  /**
   * Matched persisted grant whose tree URI roots every document lookup; while null,
   * getDocumentFile returns null and canWrite is false.
   */
  var permission: UriPermission? = null

  init {
    this.resolveRootPermission()
  }

  // lookup requested path in persisted permission points. Also, check others persisted permission points as they may correspond to requested path
  fun resolveRootPermission() {
    val ctx = this.context
    // Made absolute so the prefix comparisons below line up with volume roots and grant paths.
    val basePath = File(this.basePath).absolutePath

    // Fallback when no volume root is found: each map key's parent joined with its uuid is a
    // candidate root, e.g. key "/a/b" with uuid "U" gives "/a/U". The map is kept so the third
    // test below does not reload it.
    var volumeRootPath = findVolumeRoot(ctx, basePath)
    var volUuids = if (volumeRootPath == null) {
      getVolumeUuidMap(ctx).also { volUuids ->
        for ((volId, uuid) in volUuids) {
          val volRoot = volId.substringBeforeLast("/") + "/" + uuid
          if (basePath.startsWith(volRoot)) {
            volumeRootPath = volRoot
            break
          }
        }
      }
    } else {
      null
    }

    // Without a volume root no grant can be matched, so both fields are cleared.
    if (volumeRootPath == null || volumeRootPath!!.isEmpty()) {
      this.rootPath = null
      this.permission = null
      return
    }

    val (volumeId, relativePath) = splitStoragePath(volumeRootPath!!, basePath)
    // An empty path inside the volume becomes the separator, so a path at the volume root is
    // compared as the root.
    val relPath = if (relativePath.isEmpty()) File.separator else relativePath
    // Grants are tried in the order returned, each against three tests, and the first match wins.
    for (perm in getPersistedPermissions(ctx)) {
      val (treeDocId, treeRelativePath) = parseTreePermission(perm)

      // treeDocId - volume id for convering permission
      if (treeDocId == volumeId) {
        // Exact or prefix-plus-separator match: grant "/DCIM" covers "/DCIM" and "/DCIM/Camera"
        // but not "/DCIMX". Trimming first lets a grant ending in a separator match too.
        if (relPath == treeRelativePath || relPath.startsWith(treeRelativePath.trimEnd(File.separatorChar) + File.separator)) {
          // perm path => relPath
          // candidate found
          this.rootPath = toAbsolutePath("$volumeRootPath${File.separator}$treeRelativePath")
          this.permission = perm
          return
        }
      }

      // check using path: should be in correspondence
      val uri = DocumentFile.fromTreeUri(ctx, perm.uri)!!.uri
      val permPath = getPathFromUri(ctx, uri)
      if (permPath != null) {
        if (basePath == permPath || basePath.startsWith(permPath.trimEnd(File.separatorChar) + File.separator)) {
          // requested path inside of permitted path
          this.rootPath = toAbsolutePath(permPath)
          this.permission = perm
          return
        }
      }

      // compare using volume by uuid
      if (volUuids == null) {
        volUuids = getVolumeUuidMap(ctx)
      }

      if (treeDocId == volUuids[volumeRootPath] && (relPath == treeRelativePath || relPath.startsWith(treeRelativePath.trimEnd(File.separatorChar) + File.separator))) {
        // permitted path => relPath
        // candidate found
        this.rootPath = toAbsolutePath("$volumeRootPath${File.separator}$treeRelativePath")
        this.permission = perm
        return
      }
    }

    // No match clears both fields, even if an earlier resolve had set them.
    this.rootPath = null
    this.permission = null
  }

  /**
   * Get relative path for passed [path].
   * @throws IOException
   */
  @Throws(IOException::class)
  fun getRelativePath(path: String): String {
    val absPath = File(path).absolutePath
    val rootPath = this.rootPath
    // Example with rootPath "/s/Docs": "/s/Docs/a/b.txt" gives "/a/b.txt" with its leading
    // separator, and "/s/Docs" itself gives "".
    if (rootPath == null || (absPath != rootPath && absPath.startsWith(rootPath.trimEnd(File.separatorChar) + File.separator) == false)) {
      // the path is outside the permitted path.
      throw IOException("Path is outside the permitted path. Path $absPath should starts with $rootPath")
    }
    return if (absPath.length > rootPath.length) {
      absPath.substring(rootPath.length)
    } else {
      ""
    }
  }

  /**
   * Get file for passed [path]
   */
  fun getDocumentFile(path: String): DocumentFile? {
    val perm = this.permission ?: return null
    val uri = perm.uri ?: return null
    var parent = DocumentFile.fromTreeUri(this.context, uri)

    // Empty segments are dropped, so leading, doubled or trailing separators are harmless and ""
    // or "/" yields the tree root. The first missing segment is logged and returns null.
    path
      .split(File.separator)
      .filterNot { TextUtils.isEmpty(it) }
      .forEach { partPath ->
        val part = parent?.findFile(partPath)
        if (part != null) {
          parent = part
        } else {
          Logger.error(FileNotFoundException("Part $partPath doesn't exists # relativePath=$path uri=$uri"))
          return null
        }
      }

    return parent
  }

  /**
   * Ensures that folder [path] (relative to the root) exists, creating it when missing.
   */
  @Throws(IOException::class)
  fun exists(path: String): Boolean {
    // Only the last segment is created; its parent must already exist, otherwise the result is
    // false.
    val (parentPath, fileName) = splitParentAndName(path)

    val folder = try {
      getDocumentFile(parentPath)
    } catch (e: Throwable) {
      null
    }

    return when {
      folder == null -> false
      fileName.isEmpty() -> true
      else -> {
        val doc1: DocumentFile? = folder.findFile(fileName)?.let {
          when {
            it.exists() -> it
            else -> null
          }
        }

        var doc2: DocumentFile? = null
        var doc: DocumentFile? = null

        // An existing entry counts only if it is a directory; a file of that name gives false and
        // is left untouched.
        if (doc1 !== null) {
          return doc1.isDirectory
        } else {
          doc = folder.createDirectory(fileName)
          // When createDirectory returns null, a directory of that name found afterwards still
          // counts as success.
          if (doc == null) {
            doc2 = folder.findFile(fileName)?.let {
              when {
                it.exists() && it.isDirectory -> it
                else -> null
              }
            }
            if (doc2 != null) {
              doc = doc2
            } else {
              doc = null
            }
          }
        }
        doc != null
      }

    }
  }

  /**
   * Create file with requested path, creating missing parent folders if [doCreateFolders] is set.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Throws(IOException::class)
  fun createFile(filePath: String, doCreateFolders: Boolean): Uri? {
    // Throws IOException when filePath lies outside rootPath.
    val relPath = this.getRelativePath(filePath)
    val (parentPath, fileName) = splitParentAndName(relPath)

    var outUri: Uri? = null
    var folder: DocumentFile? = null
    var ex: Throwable? = null

    try {
      folder = this.getDocumentFile(parentPath)
    } catch (e: Throwable) {
      ex = e
    }

    // ensureDirectory receives the absolute parent path and its result is not checked. If creation
    // fails, the folder is still null on the second lookup, and the IOException below carries the
    // last caught exception.
    if ((folder == null || !folder.exists()) && doCreateFolders) {

      val _parentFile = File(filePath).parent
      if (_parentFile !== null) {
        this.ensureDirectory(_parentFile)
      }

      folder = null
      try {
        folder = this.getDocumentFile(parentPath)
      } catch (e: Throwable) {
        ex = e
      }
    }

    if (folder == null) {
      throw IOException("Parent folder not created or found: $parentPath, perm: $rootPath", ex)
    }

    if (fileName.isEmpty()) {
      throw IllegalArgumentException("File name must not be empty $filePath")
    }

    val existent = folder.findFile(fileName)
    var mime: String? = null
    // An existing file is returned unchanged, not recreated; a directory with the same name is an
    // error.
    if (existent != null && existent.exists()) {
      if (existent.isFile) {
        outUri = existent.uri
        mime = existent.type
      } else {
        throw IOException("$fileName already exists and not a file (cannot overwrite it)")
      }
    }

    if (outUri == null) {
      if (mime == null || mime.isEmpty()) {
        // The type comes from the text after the last dot, e.g. "notes.txt" gives "txt". A name
        // without a dot passes the whole name, and an unknown type becomes "".
        mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substringAfterLast('.'));
      }

      var file = folder.createFile(mime ?: "", fileName)

      // A null result may still mean the document exists, so it is looked up before createDocument
      // is tried as a last resort.
      if (file == null) {
        file = folder.findFile(fileName)
      }

      if (file != null) {
        outUri = file.uri
      }

      if (outUri == null) {
        try {
          outUri = DocumentsContract.createDocument(this.context.contentResolver, folder.uri, mime ?: "", fileName)
        } catch (e: Throwable) {
          throw IOException("Failed to create document $fileName (mime: $mime, in parent: ${folder.uri}, exists ${folder.exists()}, path: $parentPath, relative: $relPath)", e)
        }
      }
    }

    return outUri
  }

  /**
   * Checks whether the persisted permission found for the root grants write access.
   */
  fun canWrite(): Boolean {
    // True only when a grant was matched and it includes write access.
    return this.permission.let { it != null && it.isWritePermission }
  }

  /**
   * Create folders ensuring.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Throws(IOException::class)
  fun ensureDirectory(path: String): Boolean {
    try {
      val relPath = this.getRelativePath(path)
      var buildPath = ""

      // Builds the path one segment at a time, e.g. "/a/b/c" checks "a", "a/b", "a/b/c", creating
      // each missing folder through exists. It stops with false at the first failure, and any
      // exception, including a path outside rootPath, is logged and gives false.
      val parts = relPath.split(File.separator).filterNot { TextUtils.isEmpty(it) }
      for (part in parts) {
        if (buildPath.length > 0) {
          buildPath += File.separator
        }
        buildPath += part

        val exists = this.exists(buildPath)
        if (!exists) {
          return false
        }

      }
    } catch (e: Throwable) {
      Logger.error(e)
      return false
    }

    return true
  }

  /**
   * Find [DocumentFile] for passed [filePath].
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  fun findFile(filePath: String): DocumentFile? {
    val relPath: String
    try {
      relPath = getRelativePath(filePath)
    } catch (e: Throwable) {
      Logger.error(e)
      return null
    }

    // The root itself maps to the tree document of the grant, or null without one.
    if (relPath.isEmpty()) {
      return this.permission?.run {
        this.uri?.run {
          DocumentFile.fromTreeUri(context, this)
        }
      }
    }

    val (parentPath, fileName) = splitParentAndName(relPath)
    val folder = try {
      getDocumentFile(parentPath)
    } catch (ex: Throwable) {
      null
    }

    // An empty name means a trailing-separator path, so the folder itself is returned; a missing
    // parent gives null.
    return when {
      fileName.isEmpty() -> folder
      else -> folder?.findFile(fileName)
    }
  }

  /**
   * Begin request access to external storage to [deviceRelPath] (or root path for the app if null).
   * @param deviceRelPath path whose location is suggested as the initial folder
   */
  fun requestAccess(activity: Activity, deviceRelPath: String? = null) {
    // A null deviceRelPath falls back to basePath, which is then used as a full device path.
    val deviceFullPath = deviceRelPath ?: this.basePath
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)

    // forward URI of folder to SAF request
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val volRootPath = findVolumeRoot(activity, deviceFullPath)
      if (volRootPath != null) {
        val (_, volRelPath) = splitStoragePath(volRootPath, deviceFullPath)

        // Paths under primary external storage use the "primary" volume name; other volumes use
        // their uuid, and an unknown uuid leaves the picker without an initial folder.
        val storageName = if (deviceFullPath.startsWith(Environment.getExternalStorageDirectory().absolutePath)) {
          "primary"
        } else {
          val volUuids = getVolumeUuidMap(activity)
          val uuid = volUuids[volRootPath]
          if (uuid.isNullOrEmpty()) {
            null
          } else {
            uuid
          }
        }

        var folderUri: DocumentFile? = null

        // no initial folder when the volume has no known uuid
        if (storageName != null) {
          val isFile = File(deviceFullPath).isFile

          try {
            // Tree URI for the platform's external storage provider with document id "name:". The
            // encoded relative folder is appended to that id, and encoding keeps its separators
            // inside the id.
            var treeDocUri = "${DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "$storageName:")}"

            // must be without trailing slash
            if (treeDocUri.endsWith("/")) {
              treeDocUri = treeDocUri.substring(0, treeDocUri.length - 1)
            }

            // For an existing file, the hint is built from its parent folder, with the encoded
            // "/name" appended to that folder's document URI.
            if (isFile) {
              val (folderPath, fileName) = splitParentAndName(volRelPath)
              val relFolderPath = folderPath.let { path ->
                if (path.startsWith("/")) {
                  if (path.length > 1) path.substring(1) else ""
                } else {
                  path
                }
              }
              val filePathUri = Uri.encode(relFolderPath)
              val filePathDocUri = "$treeDocUri$filePathUri"

              val folderDoc = DocumentFile.fromTreeUri(activity, Uri.parse(filePathDocUri))
              val targetFileDocUri = folderDoc?.uri?.toString()

              if (targetFileDocUri != null) {
                val fileFullPath = "/$fileName"
                val fileDocUri = "$targetFileDocUri${Uri.encode(fileFullPath)}"
                folderUri = DocumentFile.fromTreeUri(activity, Uri.parse(fileDocUri))
              }
            } else {
              val folderPath = volRelPath.let { path ->
                if (path.startsWith("/")) {
                  if (path.length > 1) path.substring(1) else ""
                } else {
                  path
                }
              }

              val folderPathUri = Uri.encode(folderPath)
              val filePathDocUri = "$treeDocUri$folderPathUri"

              folderUri = DocumentFile.fromTreeUri(activity, Uri.parse(filePathDocUri))
            }
          } catch (e: Throwable) {
            // Any failure only loses the hint; the picker still opens.
            Logger.error(e)
          }
        }

        if (folderUri != null) {
          intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, folderUri.uri)
        }
      }
    }

    // Request permission giving
    activity.startActivityForResult(intent, this.requestCode)
  }
}
