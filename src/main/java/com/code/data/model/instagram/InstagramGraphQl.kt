/*
 * Gson model holding the media item read from the "shortcode_media" key.
 */
package com.code.data.model.instagram

import com.google.gson.annotations.SerializedName

 class InstagramGraphQl {
    @SerializedName("shortcode_media")
    val shortCodeMedia: InstagramMediaInfo = InstagramMediaInfo()
}
