/*
 * Describes one gallery entry. The factory uses the Uri's string form as the url when a Uri is
 * given, otherwise the raw path, then looks up a MIME type from the path's extension through the
 * platform MimeTypeMap. If no MIME type is found, type keeps its default of 1, and mimeType and
 * title stay empty.
 */
package app.player.holder

import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import app.promo.FileUtils
import java.io.File

internal class MediaItem(val url: String) {

    // 1 = image, 2 = video, 3 = any other file
    var type = 1
    var mimeType: String = ""
    var title: String = ""

    companion object MediaItemFactory {
        fun create(path: String, uri: Uri?): MediaItem {
            val item = MediaItem(uri?.toString() ?: path)
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getExtension(path, prependDot = false))?.let {
                item.type = when {
                    it.startsWith("video", true) -> 2
                    it.startsWith("image", true) -> 1
                    else -> 3
                }
                item.mimeType = it
                var title = File(path).name
                val extension = FileUtils.getExtension(path, prependDot = true)
                if (!TextUtils.isEmpty(extension)) {
                    // String.replace removes every match of the extension, so with "/x/clip.mp4"
                    // the title becomes "clip", and a repeat inside the name is stripped as well.
                    title = title.replace(extension!!, "")
                }
                item.title = title ?: ""
            }
            return item
        }
    }
}
