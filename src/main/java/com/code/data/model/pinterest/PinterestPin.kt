/*
 * Gson model of one pin, linking its title, link, story data, carousel, videos and image map.
 */
package com.code.data.model.pinterest

import com.google.gson.annotations.SerializedName

class PinterestPin {
    val id: String = ""

    @SerializedName("grid_title")
    val title: String = ""

    val link: String? = null

    @SerializedName("story_pin_data")
    val storyPinData: PinterestStoryPinData? = null

    @SerializedName("carousel_data")
    val carousel: PinterestCarouselData? = null

    val videos: PinterestVideoContainer? = null

    val images: PinterestImageList? = null

    /**
     * Boxed and nullable, so callers must handle null as well as false.
     */
    @SerializedName("is_video")
    val isVideo: Boolean? = false
}
