package app.promo

import android.os.Environment
import android.text.TextUtils
import android.util.Patterns
import android.webkit.MimeTypeMap
import java.io.File
import java.text.DecimalFormat
import java.text.Normalizer
import java.util.Locale

object FileUtils {
    /**
     * Keeps at most two fraction digits, and the pattern requires no integer digit.
     */
    val decimalFormat = DecimalFormat(".##")

    /**
     * 移除变音符号、换行和文件名中不允许的字符, 获取合法的文件名称
     *
     * @param inputName 文件名称
     */
    @JvmStatic
    fun sanitizeFileName(inputName: String): String {
        // NFD splits accented letters into a base letter plus combining marks, which the regex
        // then drops, so "é" becomes "e". Empty input goes through the same cleanup and yields "".
        var name = if (!TextUtils.isEmpty(inputName)) {
            // 移除变音符号
            val normalized = Normalizer.normalize(inputName, Normalizer.Form.NFD)
            Regex("\\p{InCombiningDiacriticalMarks}+").replace(normalized, "")
        } else {
            ""
        }

        // 移除新行
        name = name.replace("\n", "")
        // 移除两端空格
        name = name.trim()
        // 移除不合法文件名称的符号
        name = Regex("[\\\\|?*<\":>+\\[\\]/\'#!]").replace(name, "")
        // 移除emoji等字符, 只保留Letter, Number, Punctuation, Separator, Symbol
        name = Regex("[^\\p{L}\\p{N}\\p{P}\\p{Z}\\p{Sm}\\p{Sc}\\p{Sk}\\p{Pi}\\p{Pf}\\p{Pc}\\p{Mc}]").replace(name, "")
        // 连续空白替换为单个空格
        name = Regex("\\s+").replace(name, " ")
        // 移除两端空格
        return name.trim()
    }

    /**
     * @return File object that points to the downloads directory.
     */
    @JvmStatic
    fun getDownloadDir(): File {
        // Falls back to the storage root when Downloads does not exist. The directory is never
        // created here.
        val root = Environment.getExternalStorageDirectory()
        // Try to use Standard Directory_downloads option first
        val dir = File(root, Environment.DIRECTORY_DOWNLOADS)
        return if (dir.exists()) dir else root
    }

    /**
     * Format current state and progress to string
     * @param currentInBytes bytes
     * @param totalInBytes bytes
     * @return string state
     */
    fun formatProgress(currentInBytes: Long, totalInBytes: Long): String {
        // A zero or negative total gives an empty string instead of a text like "x / 0 B".
        return if (totalInBytes <= 0) ""
        else String.format(Locale.US, "%s / %s", formatSize(currentInBytes), formatSize(totalInBytes))
    }

    /**
     * Attempts to retrieve the extension from the url,
     * or if that fails, from the text after the last '.'
     * @param url where extension belongs
     * @param prependDot pass true if you want prepend '.' to the final result
     * @return lower-case extension
     */
    fun getExtension(url: String, prependDot: Boolean): String {
        // Only strings matching WEB_URL go through MimeTypeMap. When that finds nothing, the text
        // after the last dot is used. The result is lowercased in the default locale.
        val isUrl = Patterns.WEB_URL.matcher(url).matches()
        return (if (isUrl) {
            var ext = MimeTypeMap.getFileExtensionFromUrl(url)
            if (ext.isNullOrEmpty()) {
                ext = getFileExtension(url)
            }
            if (prependDot && ext.isNotEmpty()) {
                ".$ext"
            } else ext
        } else {
            val ext = getFileExtension(url)
            if (prependDot && ext.isNotEmpty()) "." + ext else ext
        }).lowercase(Locale.getDefault())
    }

    /**
     * XXXX.png -> png
     * @param fileName to get the extension from
     * @return the file extension (ex. mp4)
     */
    fun getFileExtension(fileName: String): String {
        // No dot gives "", and so does a trailing dot. "a.tar.gz" gives "gz".
        val dotIndex = fileName.lastIndexOf('.')
        return (if (dotIndex >= 0) fileName.substring(dotIndex + 1) else "").lowercase(Locale.getDefault())
    }

    /**
     * @param size size in bytes
     * @return human readable file size (Ex. "10 MB")
     */
    @JvmStatic
    fun formatSize(size: Long): String {
        // Negative sizes give "na". Units are 1024-based: GB keeps two decimals, while MB and KB
        // are truncated, so 1536 gives "1 KB".
        if (size < 0) return "na"
        val bytesInKb = 1024f
        val kb = size / bytesInKb
        val mb = kb / bytesInKb
        val gb = mb / bytesInKb
        return if (gb >= 1) {
            String.format(Locale.US, "%.2f GB", gb)
        } else if (mb >= 1) {
            String.format(Locale.US, "%d MB", mb.toInt())
        } else if (kb >= 1) {
            String.format(Locale.US, "%d KB", kb.toInt())
        } else {
            String.format(Locale.US, "%d B", size)
        }
    }
}
