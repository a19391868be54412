package com.code.data.model.twitch

import fd.b_2

class TwitchVideo {
    var id: String? = null
        private set
    var title: String? = null
        private set
    var description: String? = null
        private set
    var duration: String? = null
        private set

    @b_2("thumbnail_url")
    private var thumbnailUrl: String? = null

    fun getSizedThumbnailUrl(): String? {
        return thumbnailUrl?.replace("%{width}", "360")?.replace("%{height}", "240")
    }
}
