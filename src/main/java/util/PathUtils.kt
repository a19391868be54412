package util

import java.io.File

/**
 * Path prefix tests that respect segment borders: "/storage/emulated/0" is under
 * "/storage/emulated", but "/storage/emulated0" is not.
 */
object PathUtils {

    /** True when path is root itself or lies inside it. A trailing separator on root is ignored. */
    fun startsWithPath(path: String, root: String): Boolean {
        val base = root.trimEnd(File.separatorChar)
        return path == base || path.startsWith(base + File.separator)
    }

    /** Same test as [startsWithPath], named for the callers that check a file against a volume root. */
    fun isUnderPath(path: String, root: String): Boolean = startsWithPath(path, root)
}
