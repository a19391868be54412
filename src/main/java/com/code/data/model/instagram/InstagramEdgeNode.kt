/*
 * Gson model wrapping one media item read from a JSON "node" key.
 */
package com.code.data.model.instagram

import com.google.gson.annotations.SerializedName

 class InstagramEdgeNode {
    @SerializedName("node")
    val shortCodeMedia: InstagramMediaInfo = InstagramMediaInfo()
}
