/*
 * Gson model of one video rendition with size, url and thumbnail, plus a live-stream flag that
 * only enableLiveStream can set.
 */
package com.code.data.model.pinterest

class PinterestVideo {
    val width = 0
    val height = 0
    val url: String? = null
    val thumbnail: String = ""

    private var duration: Long = 0
    var isLiveStream = false
        private set

    fun enableLiveStream() {
        isLiveStream = true
    }

}
