package app.media

import android.net.Uri

/**
 * One item of the player's queue: a downloaded file or a stream, with what the media session and
 * the notification show of it. Artist and duration stay unknown (null, 0) unless set.
 */
class MediaData(val id: Int, val title: String, val url: Uri, val mime: String, val thumb: String? = null) {
    var artist: String? = null
    var duration: Long = 0L

    fun getUri(): Uri = url
}
