/*
 * Gson model of one media item; every field starts with a default, so keys missing from the JSON
 * leave empty strings, zero dimensions, false or null.
 */
package com.code.data.model.instagram

import com.code.app.downloader.model.Dimensions
import com.google.gson.annotations.SerializedName

 class InstagramMediaInfo {
    val id: String = ""

    @SerializedName("shortcode")
    private val shortCode: String = ""

    val dimensions: Dimensions = Dimensions(0, 0)

    @SerializedName("display_url")
    val displayUrl: String = ""

    /**
     * Nullable, unlike displayUrl, so it stays null when the JSON has no video_url key.
     */
    @SerializedName("video_url")
    val videoUrl: String? = null

    @SerializedName("is_video")
    val isVideo: Boolean = false

    @SerializedName("edge_media_to_caption")
    val caption: InstagramEdgeCaption? = null

    @SerializedName("edge_sidecar_to_children")
    val children: InstagramEdgeChildren? = null
}
