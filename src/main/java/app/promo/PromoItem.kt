package app.promo

import android.webkit.MimeTypeMap

/**
 * One page of a promotion banner: the picture or video at [url], [type] 1 to crop it to the page
 * (else it fits), with [radius] px corners.
 */
class PromoItem(val url: String) {
    enum class MediaType { IMAGE, VIDEO }

    var type: Int = 0
    var radius: Int? = null

    /** A video when the address's extension is a video type, else a picture. */
    val mediaType: MediaType
        get() {
            val extension = MimeTypeMap.getFileExtensionFromUrl(url)
            val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            return if (mime?.startsWith("video/") == true) MediaType.VIDEO else MediaType.IMAGE
        }
}
