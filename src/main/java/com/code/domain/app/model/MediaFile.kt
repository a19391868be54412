package com.code.domain.app.model

import android.webkit.MimeTypeMap
import com.code.app.downloader.model.Dimensions
import java.util.Locale

/**
 * Represents a media file.
 */
data class MediaFile(
    var id: String,
    var title: String,
    var thumbUrl: String, // This is the true thumb URL OR the media URL if there is no separate thumb URL
    var mediaUrl: String?,
    var dimensions: Dimensions,
    var isVideo: Boolean,
    var isAudio: Boolean = false,
    var isLiveStream: Boolean = false,
    var description: String? = null,
    var parentTitle: String? = null,
    var resolution: String? = null,
    var link: String? = null,
    var isYoutube: Boolean = false,
    var isMasterFile: Boolean = false,
    var isEmbedded: Boolean = false,
    var bandwidth: Long = 0L,
    var mediaOverlayUrl: String? = null,
    var children: List<MediaFile>? = null,
    var isResolutionVariants: Boolean = false,
    var duration: Long = 0L,
    var mimeType: String = "",
    var regionDownloadable: Boolean = false,
    var error: Throwable? = null,
    var untitled: String? = null,
    var hasMultiple: Boolean = false,
    var isOnlyImage: Boolean = false
) {
    val playbackUrl: String
        get() {
        // A null or whitespace-only mediaUrl falls back to thumbUrl. A usable mediaUrl is returned
        // untrimmed.
        return if (mediaUrl?.trim()?.isNotEmpty() == true) mediaUrl!! else thumbUrl
    }

    companion object {
        const val PREF_KEY_PREFER_IMAGE_SIZE_MAX = "prefer_image_size_max"

        /** A shallow copy, for Java callers. */
        @JvmStatic
        fun copy(file: MediaFile) = file.copy()

        /**
         * Creates a MediaFile from a URL string.
         */
        fun fromUrl(
            url: String,
            thumbUrl: String?
        ): MediaFile {
            // An unknown or missing extension leaves mimeType null, so the file is treated as not
            // a video.
            val mimeType = MimeTypeMap.getFileExtensionFromUrl(url)
                ?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }
            // Locale.US keeps lowercasing the same whatever the device locale is.
            val isVideo = mimeType?.lowercase(Locale.US)?.startsWith("video/") == true

            // The ID is derived from the URL, or from the thumb URL when the URL is empty
            val id = if (url.isNotEmpty()) url.hashCode().toString() else thumbUrl?.hashCode()?.toString() ?: ""

            // A video without its own thumb gets an empty thumbUrl instead of the video URL. The
            // looked-up MIME type is not stored, so mimeType keeps its empty default.
            return MediaFile(
                id = id,
                title = "",
                thumbUrl = thumbUrl ?: (if (!isVideo) url else ""),
                mediaUrl = url,
                dimensions = Dimensions(0, 0),
                isVideo = isVideo
            )
        }
    }
}
