/*
 * Converts an Instagram media record into the app's MediaFile, copying its id, image and video
 * URLs, dimensions and video flag, and using the text of the first caption edge as the title. A
 * second, optional record supplies only the text stored as untitled.
 */
package app.media

import com.code.data.model.instagram.InstagramMediaInfo
import com.code.domain.app.model.MediaFile

import java.util.regex.Pattern

import base.BaseMapper

class InstagramMediaMapper : BaseMapper() {

    fun toMediaFile(info: InstagramMediaInfo, tagged: InstagramMediaInfo?): MediaFile {
        val mediaId = info.id
        // Dots become spaces, and a missing caption at any level gives an empty title.
        val caption = info.caption?.edges?.firstOrNull()?.node?.text?.replace(".", " ") ?: ""
        val title = caption
        val imageUrl = info.displayUrl
        val videoUrl = info.videoUrl
        val dimension = info.dimensions
        val isVideo = info.isVideo
        val isYoutube = videoUrl.isNullOrEmpty() && videoUrl != null && Pattern.matches("^(?:https?://)?(?:m\\.|www\\.)?(?:youtu\\.be/|youtube\\.com/(?:embed/|v/|watch\\?v=|watch\\?.+&v=))((\\w|-){11})(?:\\S+)?$", videoUrl)
        // A null tagged record, or one without caption text, leaves untitled null.
        val untitled = tagged?.caption?.edges?.firstOrNull()?.node?.text

        return MediaFile(mediaId, title, imageUrl, videoUrl, dimension, isVideo, untitled = untitled, isYoutube = isYoutube)
    }

}
