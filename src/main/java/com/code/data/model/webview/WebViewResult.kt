/*
 * Mutable result of a media lookup in a web page: one entry carries a media link, type flags and
 * size data, may nest further results in children, and reports a failure through error.
 */
package com.code.data.model.webview

class WebViewResult {
    var id: String = ""
        private set
    var url: String = ""
    var mediaUrl: String? = null
    var thumb: String? = null
    var title: String? = null
    var description: String? = null
        private set
    var resolution: String? = null
    var parentTitle: String? = null
    var isResolutionVariants: Boolean = false
        private set
    var isMasterPlaylist: Boolean = false
        private set
    var isEmbedded: Boolean = false
        private set
    var isVideo: Boolean = false
        private set
    var isAudio: Boolean = false
        private set
    var isLiveStream: Boolean = false
        private set
    var isYoutube: Boolean = false
        private set
    /**
     * Unlike the flags above, this property and the size and audio fields below can be written
     * from outside the class.
     */
    var regionDownloadable: Boolean = false

    var duration: Long = 0
        private set
    var width: Int = 0
    var height: Int = 0
    var bandwidth: Long = 0
    var audioUrl: String? = null
    var noSeparateAudio: Boolean = false

    /**
     * Defaults to null rather than an empty list, so readers must check for null before iterating.
     */
    var children: List<WebViewResult>? = null

    var error: Throwable? = null

    /**
     * The flag setters only ever turn a flag on; nothing in the class sets one back to false.
     */
    fun setLiveStream() {
        isLiveStream = true
    }

    fun setMasterPlaylist() {
        isMasterPlaylist = true
    }

    fun setResolutionVariants() {
        isResolutionVariants = true
    }

    fun setVideo() {
        isVideo = true
    }
}
