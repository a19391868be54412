package storage

import android.content.Context
import android.content.Intent
import android.content.UriPermission
import app.storage.parseTreePermission
import util.PathUtils

/**
 * Orders persisted grants newest first, so that of two grants for the same tree the latest one is
 * found first.
 */
object UriPermissionComparator : Comparator<UriPermission> {
    override fun compare(first: UriPermission, second: UriPermission): Int =
        second.persistedTime.compareTo(first.persistedTime)
}

/**
 * Releases each persisted tree grant that another grant on the same volume already covers: a tree
 * inside a granted tree, with no access the outer grant lacks. The number of persisted grants an
 * app may hold is limited, so grants for subfolders are not kept once their parent is granted.
 */
fun removeRedundantPermissions(context: Context) {
    val resolver = context.contentResolver
    val grants = resolver.persistedUriPermissions.sortedWith(UriPermissionComparator)
    val released = mutableSetOf<UriPermission>()
    for (inner in grants) {
        val (innerVolume, innerPath) = runCatching { parseTreePermission(inner) }.getOrNull() ?: continue
        val coveredBy = grants.firstOrNull { outer ->
            if (outer === inner || outer in released) return@firstOrNull false
            val (outerVolume, outerPath) = runCatching { parseTreePermission(outer) }.getOrNull()
                ?: return@firstOrNull false
            outerVolume == innerVolume && PathUtils.startsWithPath(innerPath, outerPath) &&
                (outer.isWritePermission || !inner.isWritePermission) &&
                (outer.isReadPermission || !inner.isReadPermission)
        }
        if (coveredBy != null) {
            var flags = 0
            if (inner.isReadPermission) flags = flags or Intent.FLAG_GRANT_READ_URI_PERMISSION
            if (inner.isWritePermission) flags = flags or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            resolver.releasePersistableUriPermission(inner.uri, flags)
            released += inner
        }
    }
}
