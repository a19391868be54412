/*
 * Video record read by Gson whose properties are read-only outside the class; the thumbnail
 * template is exposed only with its size placeholders filled in.
 */
package com.code.data.model.twitch

import com.google.gson.annotations.SerializedName

class TwitchVideo {
    var id: String? = null
        private set
    var title: String? = null
        private set
    var description: String? = null
        private set
    var duration: String? = null
        private set

    @SerializedName("thumbnail_url")
    private var thumbnailUrl: String? = null

    /**
     * E.g. ".../%{width}x%{height}.jpg" becomes ".../360x240.jpg"; a null template gives null.
     */
    fun getSizedThumbnailUrl(): String? {
        return thumbnailUrl?.replace("%{width}", "360")?.replace("%{height}", "240")
    }
}
