package storage

import android.net.Uri
import java.io.File
import java.io.FileNotFoundException

/** File helpers that AppUtils uses when it makes or opens download files. */
object FileUtils {

    /** Creates the file, and its missing parent folders, unless it exists already. */
    @JvmStatic
    fun createFile(file: File) {
        if (file.exists()) return
        file.parentFile?.let { if (!it.exists()) it.mkdirs() }
        if (!file.createNewFile() && !file.exists()) {
            throw FileNotFoundException("${file.absolutePath} file_not_found")
        }
    }

    /** True for a URI such as "content://…" or "file://…", false for a plain path. */
    @JvmStatic
    fun isUri(path: String): Boolean = Uri.parse(path).scheme != null
}
