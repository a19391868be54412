/*
 * Resolves Android content, document and file URIs to filesystem paths, finds which storage volume
 * a path belongs to, and splits paths into parent, name and per-volume relative parts.
 * getPathFromUri picks a strategy from the URI's authority and scheme. External-storage document
 * IDs become paths built from the primary storage root, the secondary roots from
 * getExternalCacheRoots, or the path-to-UUID map from getVolumeUuidMap. Download and media IDs are
 * looked up through queryDataPath's _data column. Content matched by isGoogleDriveUri, and any
 * other content URI on API 24 exactly, is copied into app storage through fileInDir, so the
 * returned path points at the copy. The other helpers are stateless string operations on paths and
 * tree permissions, plus a country check that falls back from SIM to network to locale.
 */
package app.storage

import android.content.ContentUris
import android.content.Context
import android.content.UriPermission
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.telephony.TelephonyManager
import android.text.TextUtils
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import kotlin.math.min
import logging.Logger
import util.PathUtils

/**
 * Returns the root of the volume holding path, or null when no known root is a prefix of it. For
 * example, "/storage/emulated/0/DCIM/a.jpg" with primary root "/storage/emulated/0" returns the
 * primary root.
 */
fun findVolumeRoot(context: Context, path: String): String? {
    val primaryExternalStorage = Environment.getExternalStorageDirectory().absolutePath

    // Primary storage has to be tested here because getExternalCacheRoots filters it out, so the
    // loop below only sees other volumes.
    if (PathUtils.startsWithPath(path, primaryExternalStorage)) {
        return primaryExternalStorage
    }

    // Roots are tried in the order getExternalCacheRoots returns them, and the first prefix match
    // wins.
    for (externalPath in getExternalCacheRoots(context)) {
        if (PathUtils.startsWithPath(path, externalPath)) {
            return externalPath
        }
    }

    return null
}

/**
 * Returns the _data column of the first row matching the query, or null.
 */
private fun queryDataPath(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
    var cursor: Cursor? = null
    val column = "_data"
    val projection = arrayOf(column)

    try {
        // A null uri makes the !! throw, which the Throwable catch logs, so a null uri yields null
        // rather than a crash.
        cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
        if (cursor != null && cursor.moveToFirst()) {
            // A provider without a _data column makes this throw; that is also caught, so the
            // result is null.
            val index = cursor.getColumnIndexOrThrow(column)
            return cursor.getString(index)
        }
    } catch (e: Throwable) {
        Logger.error(e)
    } finally {
        // The finally block closes the cursor on every path, including the early return inside the
        // try.
        cursor?.close()
    }
    return null
}

/**
 * Returns a path for uri, or null. Document URIs are handled by authority; other content URIs by
 * authority and API level; file URIs return their path. The copy branches return a path inside
 * cacheDir or filesDir, not the source's own location.
 */
fun getPathFromUri(context: Context, uri: Uri): String? {
    var filePath: String? = null

    if (DocumentsContract.isDocumentUri(context, uri)) {
        // ExternalStorageProvider
        if ("com.android.externalstorage.documents" == uri.authority) {
            val docId = DocumentsContract.getDocumentId(uri)
            // Document IDs here have the form "<type>:<path>", e.g. "primary:DCIM/a.jpg" gives
            // type "primary" and suffix "/DCIM/a.jpg". Only the first and last pieces are used. An
            // ID with no colon yields the same piece for both, e.g. "ABC" gives type "ABC" and
            // suffix "/ABC".
            val split = docId.split(":").toTypedArray()
            val type = split.firstOrNull() ?: ""
            val suffix = "/${split.lastOrNull() ?: ""}"
            val storagePath = if ("primary".equals(type, ignoreCase = true)) {
                toAbsolutePath(Environment.getExternalStorageDirectory().absolutePath + suffix)
            } else {
                // For a non-primary type, takes the first secondary root that has a path segment
                // equal to type, ignoring case. For example, type "xyz" matches root
                // "/storage/XYZ".
                val externalCacheRoot = getExternalCacheRoots(context).firstOrNull { externalCacheRoot ->
                    externalCacheRoot.split(File.separator).any { it.equals(type, true) }
                }
                if (!externalCacheRoot.isNullOrEmpty()) {
                    toAbsolutePath(externalCacheRoot + suffix)
                } else {
                    // The volume map is keyed by path, so the last entry whose UUID equals type,
                    // ignoring case, supplies its path as the root.
                    val uuidRoot = getVolumeUuidMap(context)
                        .entries.lastOrNull { (_, volumeUuid) -> type.equals(volumeUuid, true) }
                        ?.key

                    if (!uuidRoot.isNullOrEmpty()) {
                        toAbsolutePath(uuidRoot + suffix)
                    } else {
                        // As a last resort, the environment variables are tried. When neither
                        // built path exists as a file, storagePath becomes "".
                        try {
                            val externalPath1 = System.getenv("SECONDARY_STORAGE") + suffix
                            if (File(externalPath1).exists()) {
                                externalPath1
                            } else {
                                val externalPath2 = System.getenv("EXTERNAL_STORAGE") + suffix
                                if (File(externalPath2).exists()) externalPath2 else ""
                            }
                        } catch (e: Throwable) {
                            Logger.d(e)
                            ""
                        }
                    }
                }
            }
            // An empty storagePath falls through to the end of the function, which returns
            // filePath, still null on this branch.
            if (storagePath != "") {
                return storagePath
            }
        }
        // DownloadsProvider
        else if ("com.android.providers.downloads.documents" == uri.authority) {
            // On API 23 and above, the downloads ID is the literal "downloads", a "raw:"-prefixed
            // path, a numeric row ID, or anything else; each form is handled in turn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val id = DocumentsContract.getDocumentId(uri)
                if (!TextUtils.isEmpty(id)) {
                    filePath = if (id == "downloads") {
                        Environment.getExternalStorageDirectory().absolutePath + "/Download"
                    } else if (id.startsWith("raw:")) {
                        // Removes every "raw:" occurrence, e.g.
                        // "raw:/storage/emulated/0/Download/a.pdf" becomes
                        // "/storage/emulated/0/Download/a.pdf".
                        id.replace("raw:".toRegex(), "")
                    } else if (TextUtils.isDigitsOnly(id)) {
                        val contentUris = arrayOf(
                            "content://downloads/public_downloads",
                            "content://downloads/my_downloads"
                        )

                        for (contentUriPrefixesToTry in contentUris) {
                            val contentUri = ContentUris.withAppendedId(
                                Uri.parse(contentUriPrefixesToTry),
                                id.toLong()
                            )
                            val filePath2 = queryDataPath(context, contentUri, null, null)
                            if (filePath2.isNullOrEmpty().not()) {
                                return filePath2
                            }
                        }

                        // Neither table gave a path, so this returns filePath, which is still null
                        // here.
                        return filePath
                    } else {
                        // The ^ anchors strip only a leading "/document/raw:" and then a leading
                        // "raw:" from the URI path.
                        uri.path!!
                            .replace("^/document/raw:".toRegex(), "")
                            .replace("^raw:".toRegex(), "")
                    }
                }
            } else {
                // Below API 23, only the raw prefix and the public downloads table are tried. A
                // non-numeric ID makes Long.valueOf throw; that is logged and leaves filePath
                // null.
                val id = DocumentsContract.getDocumentId(uri)
                if (id.startsWith("raw:")) {
                    filePath = id.replace("raw:".toRegex(), "")
                } else {
                    val contentUri: Uri? = try {
                        ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"),
                            java.lang.Long.valueOf(id)
                        )
                    } catch (e: Throwable) {
                        Logger.d(e)
                        null
                    }
                    if (contentUri != null) {
                        filePath = queryDataPath(context, contentUri, null, null)
                    }
                }
            }
        }
        // MediaProvider
        else if ("com.android.providers.media.documents" == uri.authority) {
            // Media IDs have the form "<type>:<row id>". The type picks the collection, any other
            // type falls back to the external Files collection, and the row ID is the single _id
            // argument. For example, "image:17" queries Images for _id=17.
            val docId = DocumentsContract.getDocumentId(uri)
            val split = docId.split(":").toTypedArray()
            val type = split[0]

            val contentUri = when (type) {
                "image" -> {
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                }
                "video" -> {
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                }
                "audio" -> {
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                else -> {
                    MediaStore.Files.getContentUri("external")
                }
            }

            val selection = "_id=?"
            val selectionArgs = arrayOf(split[1])
            filePath = queryDataPath(context, contentUri, selection, selectionArgs)
        } else if (isGoogleDriveUri(uri)) {
            // Drive documents have no usable path, so a copy in cacheDir is made and its path is
            // returned.
            filePath = copyUriToCache(uri, context)
        }
    } else if ("content".equals(uri.scheme, ignoreCase = true)) {
        if ("com.google.android.apps.photos.content" == uri.authority) {
            // For this authority, the last path segment is returned as-is, without any query.
            return uri.lastPathSegment
        }

        if (isGoogleDriveUri(uri)) {
            filePath = copyUriToCache(uri, context)
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            // Android 7.0: copy the content into the app's files directory
            var returnCursor: Cursor? = null
            try {
                // A null cursor returns filePath, which is still null at this point.
                returnCursor = context.contentResolver.query(uri, null, null, null, null) ?: return filePath
                val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE)
                returnCursor.moveToFirst()
                val name = returnCursor.getString(nameIndex)
                val size = returnCursor.getLong(sizeIndex).toString()

                // Only the last segment of the display name is used. A name that would leave
                // filesDir makes fileInDir return null, and so does this function.
                val file = fileInDir(context.filesDir, name) ?: return null
                val inputStream = context.contentResolver.openInputStream(uri) ?: return null
                inputStream.use {
                    val outputStream = FileOutputStream(file)
                    outputStream.use {
                        var read: Int
                        // The buffer is the stream's available() count capped at 1 MiB, and 1 MiB
                        // when available() reports 0. For example, 300000 available bytes gives a
                        // 300000-byte buffer.
                        val bufferSize = min(inputStream.available(), 1024 * 1024).takeIf { it > 0 } ?: (1024 * 1024)

                        val buffers = ByteArray(bufferSize)
                        // Copies until read returns -1. Each write covers only the bytes actually
                        // read, so a short final read writes nothing extra.
                        while (inputStream.read(buffers).also { read = it } != -1) {
                            outputStream.write(buffers, 0, read)
                        }

                        inputStream.close()
                        outputStream.close()
                    }
                }

                // The path is that of the copy in filesDir. A later copy with the same display
                // name truncates and overwrites it, because FileOutputStream opens without append.
                filePath = file.path
            } catch (e: Exception) {
                // Any Exception from the query or the copy is logged and leaves filePath null. The
                // cursor is still closed in finally.
                Logger.d(e)
            } finally {
                returnCursor?.close()
            }
        } else {
            // On every API level other than 24, plain content URIs go through the _data lookup.
            filePath = queryDataPath(context, uri, null, null)
        }
    }
    // File
    else if ("file".equals(uri.scheme, ignoreCase = true)) {
        // File URIs need no lookup; the URI's path component is the file path.
        filePath = uri.path
    }

    return filePath
}

/**
 * True only for exactly these two authority strings; subdomains or other variants do not match.
 */
fun isGoogleDriveUri(uri: Uri): Boolean {
    return "com.google.android.apps.docs.storage" == uri.authority ||
            "com.google.android.apps.docs.storage.legacy" == uri.authority
}

// Copies the content behind the uri into the cache directory and returns the copy's path.
private fun copyUriToCache(uri: Uri, context: Context): String? {
    var returnCursor: Cursor? = null
    try {
        // A null cursor returns null before any file is created.
        returnCursor = context.contentResolver.query(uri, null, null, null, null) ?: return null
        val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        val sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE)
        returnCursor.moveToFirst()
        val name = returnCursor.getString(nameIndex)
        returnCursor.getLong(sizeIndex).toString()
        // The copy goes into cacheDir under the last segment of the display name, or nothing is
        // copied when fileInDir rejects the name.
        val file = fileInDir(context.cacheDir, name) ?: return null
        // A null stream skips the copy and reaches the final return null.
        val inputStream = context.contentResolver.openInputStream(uri)
        if (inputStream != null) {
            inputStream.use {
                val outputStream: OutputStream = FileOutputStream(file)
                outputStream.use {
                    var read: Int
                    val maxBufferSize = 1 * 1024 * 1024
                    val bytesAvailable = inputStream.available()

                    // Same sizing as the other copy: available() capped at maxBufferSize, with 0
                    // replaced by maxBufferSize.
                    val bufferSize = min(bytesAvailable, maxBufferSize).takeIf { it > 0 } ?: maxBufferSize

                    val buffers = ByteArray(bufferSize)
                    while (inputStream.read(buffers).also { read = it } != -1) {
                        outputStream.write(buffers, 0, read)
                    }

                    inputStream.close()
                    outputStream.close()
                }
            }

            // The path is returned only after the whole stream is copied. An exception part-way
            // falls to the final null and may leave a partial file behind.
            return file.path
        }
    } catch (e: Exception) {
        Logger.d(e)
    } finally {
        returnCursor?.close()
    }

    return null
}

// Resolves the last segment of the given name as a file directly inside dir, or null if it would lie elsewhere.
private fun fileInDir(dir: File, name: String): File? {
    // File(name).name drops directory parts, e.g. "a/b/c.txt" becomes "c.txt". The name ".."
    // survives, and its canonical form is dir's parent.
    val file = File(dir, File(name).name)
    val dirPath = dir.canonicalPath
    // Appending the separator requires the file to lie strictly below dir. A name that
    // canonicalizes to dir itself or to its parent, such as "." or "..", is rejected.
    return if (file.canonicalPath.startsWith(dirPath + File.separator)) file else null
}

/**
 * Derives the roots of non-primary volumes from the app's external cache directories, one entry
 * per mounted secondary volume.
 */
fun getExternalCacheRoots(context: Context): List<String> {
    val result = mutableListOf<String>()
    val primaryExternalStorage = Environment.getExternalStorageDirectory().absolutePath

    // externalCacheDirs can hold null entries for unavailable volumes, so those are dropped before
    // taking paths.
    context.externalCacheDirs
        .filterNotNull()
        .filter { !PathUtils.startsWithPath(it.absolutePath, primaryExternalStorage) }
        .forEach { file ->
            result.add(file.path.split("/Android").first())
        }
    return result
}

/**
 * Works on non-empty segments only. For example, "/a/b/c" gives ("/a/b", "c"), "c" gives ("/",
 * "c"), and "" or "/" gives ("", ""). Duplicate and trailing separators disappear from the rebuilt
 * parent.
 */
fun splitParentAndName(path: String): Pair<String, String> {
    val segments = splitPathSegments(path)

    return when {
        segments.isEmpty() -> Pair("", "")
        segments.size < 2 -> Pair(File.separator, segments.last())
        else -> {
            val rootPath = File.separator + TextUtils.join(File.separator, segments.dropLast(1))
            val name = segments.last()
            Pair(rootPath, name)
        }
    }
}

/**
 * Drops the first parentPath.length characters without checking that path actually starts with
 * parentPath. For example, "/storage/X" and "/storage/X/a/b" give "/a/b"; an equal or shorter path
 * gives "".
 */
fun getRelativePath(parentPath: String, path: String): String {
    return if (path.length > parentPath.length) {
        path.substring(parentPath.length)
    } else {
        ""
    }
}

/**
 * Builds a map from volume path to volume UUID, which getPathFromUri searches by UUID to resolve
 * non-primary document IDs.
 */
fun getVolumeUuidMap(context: Context): Map<String, String> {
    val volumes = mutableMapOf<String, String>()
    val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // On API 24 and above, volumes without a UUID are skipped. getPath is called by
        // reflection, and a failure on one volume is logged and skips only that volume.
        storageManager.storageVolumes.forEach { volume ->
            volume.uuid?.let { uuid ->
                try {
                    volume.javaClass.getMethod("getPath")
                        .invoke(volume)
                        ?.let { it as? String }?.let { path ->
                            volumes[path] = uuid
                        }
                } catch (e: Throwable) {
                    Logger.d(e)
                }
            }
        }
    } else {
        // API < 24
        try {
            // Below API 24, the volume list comes from getVolumeList by reflection. A failure here
            // is caught by the outer catch and returns an empty map.
            val getVolumeList = storageManager.javaClass.getMethod("getVolumeList")
            val result = getVolumeList.invoke(storageManager)

            result.let {
                // A result that is not an array throws on this cast; the outer catch logs it and
                // the map stays empty.
                it as Array<Any>
            }.forEach { volume ->
                try {
                    val getState = volume.javaClass.getMethod("getState")
                    val state = getState.invoke(volume) as String

                    val isPrimary = volume.javaClass.getMethod("isPrimary")
                        .invoke(volume) as Boolean

                    // Only mounted, non-primary volumes are kept, and only when both the path and
                    // the UUID are non-null strings.
                    if (!isPrimary && state == Environment.MEDIA_MOUNTED) {
                        val getPath = volume.javaClass.getMethod("getPath")
                        val path = getPath.invoke(volume) as? String
                        val getUuid = volume.javaClass.getMethod("getUuid")
                        val uuid = getUuid.invoke(volume) as? String

                        if (uuid != null && path != null) {
                            volumes[path] = uuid
                        }
                    }
                } catch (e: Throwable) {
                    Logger.d(e)
                }
            }
        } catch (e: Throwable) {
            Logger.d(e)
        }
    }
    return volumes
}

/**
 * Splits a tree document ID on ":". For example, "primary:Music/x" gives ("primary", "/Music/x"),
 * an ID with no colon gives (id, ""), and pieces after a second colon are ignored.
 */
fun parseTreePermission(permission: UriPermission): Pair<String, String> {
    val treeDocId = DocumentsContract.getTreeDocumentId(permission.uri)
    val fullPath = treeDocId.split(":")

    return when {
        fullPath.isEmpty() -> Pair("", "")
        fullPath.size == 1 -> Pair(fullPath[0], "")
        else -> Pair(
            fullPath[0],
            File.separator + fullPath[1]
        )
    }
}

/**
 * The storage name is the last segment of storagePath, and the rest comes from getRelativePath.
 * For example, "/storage/XYZ" with "/storage/XYZ/a" gives ("XYZ", "/a"). A one-segment storagePath
 * returns (segment, "") whatever path is.
 */
fun splitStoragePath(storagePath: String, path: String): Pair<String, String> {
    val storageSegments = splitPathSegments(storagePath)

    return when {
        storageSegments.isEmpty() -> Pair("", "")
        storageSegments.size == 1 -> Pair(storageSegments[0], "")
        else -> {
            val storageName = storageSegments.last()
            val relativePath = getRelativePath(storagePath, path)
            Pair(storageName, relativePath)
        }
    }
}

/**
 * Works out a lowercase two-letter country code and checks exact membership in list, so entries
 * must be lowercase to match; a null list gives false. Sources are tried in order: SIM, then the
 * CDMA operator or network, then locale, and finally "us".
 */
fun isInCountries(context: Context, list: List<String>?): Boolean {
    val countryList = list ?: emptyList()
    val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    var id: String? = tm.simCountryIso

    //SIM country is not available
    if (id == null || id.length != 2) {
        id = if (tm.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            try {
                // Reads a system property by reflection and parses its first three characters as
                // an integer. A shorter or non-numeric value throws; that is logged and gives
                // null.
                val c = Class.forName("android.os.SystemProperties")
                val get = c.getMethod("get", String::class.java)
                @Suppress("PrivateApi")
                val mcc =
                    (get.invoke(c, "ro.cdma.home.operator.numeric") as String).substring(
                        0,
                        3
                    )
                // Codes without a case here give null, which then falls through to the locale
                // lookup.
                when (mcc.toInt()) {
                    202 -> "GR" //Greece
                    204 -> "NL" //Netherlands
                    206 -> "BE" //Belgium
                    208 -> "FR" //France
                    212 -> "MC" //Monaco
                    213 -> "AD" //Andorra
                    214 -> "ES" //Spain
                    216 -> "HU" //Hungary
                    218 -> "BA" //Bosnia and Herzegovina
                    219 -> "HR" //Croatia
                    220 -> "RS" //Serbia
                    222 -> "IT" //Italy
                    225 -> "VA" //Vatican City State
                    226 -> "RO" //Romania
                    228 -> "CH" //Switzerland
                    230 -> "CZ" //Czech Republic
                    231 -> "SK" //Slovakia
                    232 -> "AT" //Austria
                    234, 235 -> "GB" //United Kingdom
                    238 -> "DK" //Denmark
                    240 -> "SE" //Sweden
                    242 -> "NO" //Norway
                    244 -> "FI" //Finland
                    246 -> "LT" //Lithuania
                    247 -> "LV" //Latvia
                    248 -> "EE" //Estonia
                    250 -> "RU" //Russian Federation
                    255 -> "UA" //Ukraine
                    257 -> "BY" //Belarus
                    259 -> "MD" //Moldova
                    260 -> "PL" //Poland
                    262 -> "DE" //Germany
                    266 -> "GI" //Gibraltar
                    268 -> "PT" //Portugal
                    270 -> "LU" //Luxembourg
                    272 -> "IE" //Ireland
                    274 -> "IS" //Iceland
                    276 -> "AL" //Albania
                    278 -> "MT" //Malta
                    280 -> "CY" //Cyprus
                    282, 289 -> "GE" //Georgia
                    283 -> "AM" //Armenia
                    284 -> "BG" //Bulgaria
                    286 -> "TR" //Turkey
                    288 -> "FO" //Faroe Islands
                    290 -> "GL" //Greenland
                    292 -> "SM" //San Marino
                    293 -> "SI" //Slovenia
                    294 -> "MK" //Macedonia
                    295 -> "LI" //Liechtenstein
                    297 -> "ME" //Montenegro
                    302 -> "CA" //Canada
                    308 -> "PM" //St Pierre and Miquelon
                    310, 311, 312, 313, 314, 315, 316 -> "US" //United States of America
                    330 -> "PR" //Puerto Rico
                    332 -> "VI" //Virgin Islands (U.S.)
                    334 -> "MX" //Mexico
                    338 -> "JM" //Jamaica
                    340 -> "GP" //Guadeloupe
                    342 -> "BB" //Barbados
                    344 -> "AG" //Antigua and Barbuda
                    346 -> "KY" //Cayman Islands
                    348 -> "VG" //Virgin Islands
                    350 -> "BM" //Bermuda
                    352 -> "GD" //Grenada
                    354 -> "MS" //Montserrat
                    356 -> "KN" //Saint Kitts
                    358 -> "LC" //Saint Lucia
                    360 -> "VC" //Saint Vincent and the Grenadines
                    362, 365 -> "AI" //Anguilla
                    363 -> "AW" //Aruba
                    364 -> "BS" //Bahamas
                    366 -> "DM" //Dominica
                    368 -> "CU" //Cuba
                    370 -> "DO" //Dominican Republic
                    372 -> "HT" //Haiti
                    374 -> "TT" //Trinidad and Tobago
                    376 -> "TC" //Turks and Caicos Islands
                    400 -> "AZ" //Azerbaijan
                    401 -> "KZ" //Kazakhstan
                    402 -> "BT" //Bhutan
                    404, 405 -> "IN" //India
                    410 -> "PK" //Pakistan
                    412 -> "AF" //Afghanistan
                    413 -> "LK" //Sri Lanka
                    414 -> "MM" //Myanmar
                    415 -> "LB" //Lebanon
                    416 -> "JO" //Jordan
                    417 -> "SY" //Syria
                    418 -> "IQ" //Iraq
                    419 -> "KW" //Kuwait
                    420 -> "SA" //Saudi Arabia
                    421 -> "YE" //Yemen
                    422 -> "OM" //Oman
                    423 -> "PS" //Palestinian Authority
                    424 -> "AE" //United Arab Emirates
                    425 -> "IL" //Israel
                    426 -> "BH" //Bahrain
                    427 -> "QA" //Qatar
                    428 -> "MN" //Mongolia
                    429 -> "NP" //Nepal
                    430, 431 -> "AE" //United Arab Emirates
                    432 -> "IR" //Iran
                    434 -> "UZ" //Uzbekistan
                    436 -> "TJ" //Tajikistan
                    437 -> "KG" //Kyrgyz Republic
                    438 -> "TM" //Turkmenistan
                    440, 441 -> "JP" //Japan
                    450 -> "KR" //South Korea
                    452 -> "VN" //Vietnam
                    454 -> "HK" //Hong Kong
                    455 -> "MO" //Macao
                    456 -> "KH" //Cambodia
                    457 -> "LA" //Laos
                    460, 461 -> "CN" //China
                    466 -> "TW" //Taiwan
                    467 -> "KP" //North Korea
                    470 -> "BD" //Bangladesh
                    472 -> "MV" //Maldives
                    502 -> "MY" //Malaysia
                    505 -> "AU" //Australia
                    510 -> "ID" //Indonesia
                    514 -> "TL" //Democratic Republic of Timor-Leste
                    515 -> "PH" //Philippines
                    520 -> "TH" //Thailand
                    525 -> "SG" //Singapore
                    528 -> "BN" //Brunei Darussalam
                    530 -> "NZ" //New Zealand
                    534 -> "MP" //Northern Mariana Islands
                    535 -> "GU" //Guam
                    536 -> "NR" //Nauru
                    537 -> "PG" //Papua New Guinea
                    539 -> "TO" //Tonga
                    540 -> "SB" //Solomon Islands
                    541 -> "VU" //Vanuatu
                    542 -> "FJ" //Fiji
                    543 -> "WF" //Wallis and Futuna
                    544 -> "AS" //American Samoa
                    545 -> "KI" //Kiribati
                    546 -> "NC" //New Caledonia
                    547 -> "PF" //French Polynesia
                    548 -> "CK" //Cook Islands
                    549 -> "WS" //Samoa
                    550 -> "FM" //Micronesia
                    551 -> "MH" //Marshall Islands
                    552 -> "PW" //Palau
                    602 -> "EG" //Egypt
                    603 -> "DZ" //Algeria
                    604 -> "MA" //Morocco
                    605 -> "TN" //Tunisia
                    606 -> "LY" //Libya
                    607 -> "GM" //Gambia
                    608 -> "SN" //Senegal
                    609 -> "MR" //Mauritania
                    610 -> "ML" //Mali
                    611 -> "GN" //Guinea
                    612 -> "CI" //Cote D'Ivoire
                    613 -> "BF" //Burkina Faso
                    614 -> "NE" //Niger
                    615 -> "TG" //Togo
                    616 -> "BJ" //Benin
                    617 -> "MU" //Mauritius
                    618 -> "LR" //Liberia
                    619 -> "SL" //Sierra Leone
                    620 -> "GH" //Ghana
                    621 -> "NG" //Nigeria
                    622 -> "TD" //Chad
                    623 -> "CF" //Central African Republic
                    624 -> "CM" //Cameroon
                    625 -> "CV" //Cape Verde
                    626 -> "ST" //Sao Tomé and Principe
                    627 -> "GQ" //Equatorial Guinea
                    628 -> "GA" //Gabon
                    629, 630 -> "CG" //Republic of the Congo
                    631 -> "AO" //Angola
                    632 -> "GW" //Guinea-Bissau
                    633 -> "SC" //Seychelles
                    634 -> "SD" //Sudan
                    635 -> "RW" //Rwanda
                    636 -> "ET" //Ethiopia
                    637 -> "SO" //Somalia
                    638 -> "DJ" //Djibouti
                    639 -> "KE" //Kenya
                    640 -> "TZ" //Tanzania
                    641 -> "UG" //Uganda
                    642 -> "BI" //Burundi
                    643 -> "MZ" //Mozambique
                    645 -> "ZM" //Zambia
                    646 -> "MG" //Madagascar
                    647 -> "RE" //Reunion
                    648 -> "ZW" //Zimbabwe
                    649 -> "NA" //Namibia
                    650 -> "MW" //Malawi
                    651 -> "LS" //Lesotho
                    652 -> "BW" //Botswana
                    653 -> "SZ" //Swaziland
                    654 -> "KM" //Comoros
                    655 -> "ZA" //South Africa
                    657 -> "ER" //Eritrea
                    702 -> "BZ" //Belize
                    704 -> "GT" //Guatemala
                    706 -> "SV" //El Salvador
                    708 -> "HN" //Honduras
                    710 -> "NI" //Nicaragua
                    712 -> "CR" //Costa Rica
                    714 -> "PA" //Panama
                    716 -> "PE" //Peru
                    722 -> "AR" //Argentina
                    724 -> "BR" //Brazil
                    730 -> "CL" //Chile
                    732 -> "CO" //Colombia
                    734 -> "VE" //Venezuela
                    736 -> "BO" //Bolivia
                    738 -> "GY" //Guyana
                    740 -> "EC" //Ecuador
                    742 -> "GF" //French Guiana
                    744 -> "PY" //Paraguay
                    746 -> "SR" //Suriname
                    748 -> "UY" //Uruguay
                    750 -> "FK" //Falkland Islands
                    else -> null
                }
            } catch (e: Throwable) {
                Logger.d(e)
                null
            }
        } else // not CDMA: use the network country
        {
            tm.networkCountryIso
        }

        // Only a result of exactly two characters is accepted; the uppercase table values are
        // lowercased here.
        id = if (id != null && id.length == 2) {
            id.lowercase()
        } else // network country not found either
        {
            //get id from locale

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The locale's country is used only if it has exactly two characters; otherwise
                // the code defaults to "us".
                context.resources.configuration.locales[0].country
            } else {
                @Suppress("DEPRECATION")
                context.resources.configuration.locale.country
            }
            .takeIf { it != null && it.length == 2 }
            ?.lowercase() ?: "us"
        }
    } else {
        // A valid SIM code skips all fallbacks and is only lowercased.
        id = id.lowercase()
    }

    return countryList.any { it == id }
}

/**
 * Case-insensitive substring test, so "/Android/data/<package>" may appear anywhere in filePath,
 * not only at a volume root.
 */
fun isInAppDataDir(context: Context, filePath: String): Boolean {
    return filePath.contains("/Android/data/" + context.packageName, true)
}

/**
 * Empty pieces are dropped, e.g. "//a///b/" gives ["a", "b"].
 */
fun splitPathSegments(path: String): List<String> {
    return path.split(File.separator).filter { it.isEmpty().not() }
}

/**
 * Sorted by ascending persistedTime, so the oldest grant comes first.
 */
fun getPersistedPermissions(context: Context): List<UriPermission> {
    return context.contentResolver.persistedUriPermissions.sortedWith { first, second ->
        first.persistedTime.compareTo(second.persistedTime)
    }
}

/**
 * absolutePath resolves a relative path against the working directory; it does not resolve ".." or
 * symbolic links.
 */
fun toAbsolutePath(path: String): String {
    return File(path).absolutePath
}
