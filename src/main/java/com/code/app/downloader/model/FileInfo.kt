/*
 * FileInfo holds the metadata for one downloadable item: its URL, name, size, media kind, a list
 * of child variants with a selected index, an optional byte region, and status text. Most fields
 * are mutable, and a few (fetched, validateMessage, warningResolution, regionStart, regionEnd) are
 * set only after construction. The class implements Serializable, and equals, hashCode and
 * toString all cover every one of these fields. Because equality and hash depend on mutable
 * fields, changing any of them after the object is placed in a hash-based set or map changes its
 * hash.
 */
package com.code.app.downloader.model

import java.io.Serializable

class FileInfo(
    val url: String,
    var fileName: String,
    var fileSize: Long,
    var willDownload: Boolean = true,
    var dimensions: Dimensions = Dimensions(0, 0),
    var thumbUrl: String? = null,
    var title: String? = null,
    val originalTitle: String = "",
    var webUrl: String? = null,
    var mimeType: String? = null,
    val resolution: String? = null,
    var fileUid: String? = null,
    val isVideo: Boolean = false,
    val isImage: Boolean = false,
    val isAudio: Boolean = false,
    var isLiveStream: Boolean = false,
    var isMasterFile: Boolean = false,
    var children: List<FileInfo>? = null,
    var selectedChild: Int = 0,
    val isYoutubeVideo: Boolean = false,
    val isEmbedded: Boolean = false,
    var warningMsg: String? = null,
    var regionDownloadable: Boolean = false,
    var regionLength: Long = 0,
    var error: Throwable? = null,
    val bandwidth: Long = 0,
    val mediaUrl: String? = null
) : Serializable {

    companion object {
        /**
         * Two spellings of the HLS playlist MIME type are kept side by side, because a plain
         * string comparison against one does not match the other.
         */
        const val MIME_HLS_1 = "vnd.apple.mpegURL"
        const val MIME_HLS_2 = "application/x-mpegURL"
    }

    var fetched: Boolean = false
    /**
     * A Kotlin property named isFetched gets the default setter setFetched, which would clash with
     * the setter generated for fetched. The JvmName gives it a distinct JVM name, so Java callers
     * use setIsFetched, and both names still write the same fetched field.
     */
    @set:JvmName("setIsFetched")
    var isFetched: Boolean
        get() = fetched
        set(value) { fetched = value }

    /**
     * The function name does not clash with the property's generated getter getRegionDownloadable,
     * so both accessors exist on the JVM.
     */
    fun isRegionDownloadable(): Boolean = regionDownloadable
    var validateMessage: String? = null
    var warningResolution: String? = null

    /**
     * These fields start at -1 and are not constructor parameters, so a new instance never carries
     * a region. They still take part in equals and hashCode.
     */
    var regionStart: Long = -1
    var regionEnd: Long = -1

    fun hasChildren(): Boolean {
        // Both a null list and an empty list give false.
        return children?.isNotEmpty() ?: false
    }

    /**
     * The comparison is field by field across all stored state. The children lists compare element
     * by element through this same method, so nested variants must match all the way down. The
     * error field uses Throwable's equals, which is identity unless a subclass overrides it.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FileInfo) return false

        if (url != other.url) return false
        if (fileName != other.fileName) return false
        if (fileSize != other.fileSize) return false
        if (willDownload != other.willDownload) return false
        if (dimensions != other.dimensions) return false
        if (thumbUrl != other.thumbUrl) return false
        if (title != other.title) return false
        if (originalTitle != other.originalTitle) return false
        if (webUrl != other.webUrl) return false
        if (fetched != other.fetched) return false
        if (validateMessage != other.validateMessage) return false
        if (mimeType != other.mimeType) return false
        if (resolution != other.resolution) return false
        if (fileUid != other.fileUid) return false
        if (isVideo != other.isVideo) return false
        if (isImage != other.isImage) return false
        if (isAudio != other.isAudio) return false
        if (isLiveStream != other.isLiveStream) return false
        if (isMasterFile != other.isMasterFile) return false
        if (children != other.children) return false
        if (selectedChild != other.selectedChild) return false
        if (isYoutubeVideo != other.isYoutubeVideo) return false
        if (isEmbedded != other.isEmbedded) return false
        if (warningMsg != other.warningMsg) return false
        if (regionDownloadable != other.regionDownloadable) return false
        if (regionLength != other.regionLength) return false
        if (regionStart != other.regionStart) return false
        if (regionEnd != other.regionEnd) return false
        if (error != other.error) return false
        if (warningResolution != other.warningResolution) return false
        if (bandwidth != other.bandwidth) return false
        if (mediaUrl != other.mediaUrl) return false

        return true
    }

    /**
     * Each step multiplies the running value by 31 and adds the next field, letting Int overflow
     * wrap. A null field adds 0. If only willDownload differs between two objects, the value
     * differs by 1 at that step, and 28 more multiplications by 31 follow. Fields are folded in
     * the same order that equals checks them.
     */
    override fun hashCode(): Int {
        // booleans contribute 1 or 0
        var result = url.hashCode()
        result = 31 * result + fileName.hashCode()
        result = 31 * result + fileSize.hashCode()
        result = 31 * result + (if (willDownload) 1 else 0)
        result = 31 * result + dimensions.hashCode()
        result = 31 * result + (thumbUrl?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + originalTitle.hashCode()
        result = 31 * result + (webUrl?.hashCode() ?: 0)
        result = 31 * result + (if (fetched) 1 else 0)
        result = 31 * result + (validateMessage?.hashCode() ?: 0)
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        result = 31 * result + (resolution?.hashCode() ?: 0)
        result = 31 * result + (fileUid?.hashCode() ?: 0)
        result = 31 * result + (if (isVideo) 1 else 0)
        result = 31 * result + (if (isImage) 1 else 0)
        result = 31 * result + (if (isAudio) 1 else 0)
        result = 31 * result + (if (isLiveStream) 1 else 0)
        result = 31 * result + (if (isMasterFile) 1 else 0)
        result = 31 * result + (children?.hashCode() ?: 0)
        result = 31 * result + selectedChild
        result = 31 * result + (if (isYoutubeVideo) 1 else 0)
        result = 31 * result + (if (isEmbedded) 1 else 0)
        result = 31 * result + (warningMsg?.hashCode() ?: 0)
        result = 31 * result + (if (regionDownloadable) 1 else 0)
        result = 31 * result + regionLength.hashCode()
        result = 31 * result + regionStart.hashCode()
        result = 31 * result + regionEnd.hashCode()
        result = 31 * result + (error?.hashCode() ?: 0)
        result = 31 * result + (warningResolution?.hashCode() ?: 0)
        result = 31 * result + bandwidth.hashCode()
        result = 31 * result + (mediaUrl?.hashCode() ?: 0)
        return result
    }

    /**
     * The children are printed through the list's toString, which calls this method on each child,
     * so nested variants appear inline and long trees produce long strings.
     */
    override fun toString(): String {
        return "FileInfo(url=$url, fileName=$fileName, fileSize=$fileSize, willDownload=$willDownload, " +
               "dimensions=$dimensions, thumbUrl=$thumbUrl, title=$title, originalTitle=$originalTitle, " +
               "webUrl=$webUrl, fetched=$fetched, validateMessage=$validateMessage, mimeType=$mimeType, " +
               "resolution=$resolution, fileUid=$fileUid, isVideo=$isVideo, isImage=$isImage, " +
               "isAudio=$isAudio, isLiveStream=$isLiveStream, isMasterFile=$isMasterFile, " +
               "children=$children, selectedChild=$selectedChild, isYoutubeVideo=$isYoutubeVideo, " +
               "isEmbedded=$isEmbedded, warningMsg=$warningMsg, regionDownloadable=$regionDownloadable, " +
               "regionLength=$regionLength, regionStart=$regionStart, regionEnd=$regionEnd, " +
               "error=$error, warningResolution=$warningResolution, bandwidth=$bandwidth, " +
               "mediaUrl=$mediaUrl)"
    }

}
