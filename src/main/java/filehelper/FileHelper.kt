package filehelper

import java.io.File

object FileHelper {
    /** The file's extension without the dot; empty when it has none. */
    fun getExtension(file: File): String = file.extension
}
