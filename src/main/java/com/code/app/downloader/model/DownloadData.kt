/*
 * Describes one download job and carries it between Android components as a Parcelable. The Parcel
 * constructor reads the fields in the same order that writeToParcel writes them, and CREATOR
 * rebuilds an instance from a parcel. fromDownloadUpdate builds an instance from a DownloadUpdate
 * plus a download URL that is passed in separately.
 */
package com.code.app.downloader.model

import android.os.Parcel
import android.os.Parcelable

import java.util.Date
import java.util.HashMap

class DownloadData() : Parcelable {

    /**
     * These three strings default to empty rather than null, and the Parcel constructor turns a
     * null it reads back into an empty string.
     */
    var dataUid: String = ""
    var downloadUrl: String = ""
    var downloadFile: String = ""

    /**
     * Starts at construction time, and parceling keeps only its value in milliseconds.
     */
    var createdAt: Date = Date()

    /**
     * These three default to -1, while regionLength defaults to 0.
     */
    var regionStart: Long = -1
    var regionEnd: Long = -1
    var bandwidth: Long = -1

    var title: String? = null
    var mimeType: String? = null
    var thumb: String? = null
    var dataGroupUid: String? = null
    var dataGroupTitle: String? = null
    var downloadOriginalUrl: String? = null
    var metadata: String? = null
    var headers: Map<String, String>? = null
    var isVideo: Boolean = false
    var isImage: Boolean = false
    var regionDownloadable: Boolean = false
    var regionLength: Long = 0
    var mediaUrl: String? = null
    var sourceName: String? = null
    var authorName: String? = null
    var authorUrl: String? = null
    var sourceUrl: String? = null
    var audio: String? = null
    var mediaId: String? = null
    var mediaKey: String? = null
    var mediaGroup: String? = null

    /**
     * Each value is read in the same order and with the same type as writeToParcel writes it.
     * Adding, removing or reordering a field here without the same change there shifts every later
     * read onto the wrong value.
     */
    constructor(parcel: Parcel) : this() {
        dataUid = parcel.readString() ?: ""
        title = parcel.readString()
        mimeType = parcel.readString()
        thumb = parcel.readString()
        dataGroupUid = parcel.readString()
        dataGroupTitle = parcel.readString()
        downloadUrl = parcel.readString() ?: ""
        // A null original URL stays null, as the other nullable strings do.
        downloadOriginalUrl = parcel.readString()
        downloadFile = parcel.readString() ?: ""
        createdAt = Date(parcel.readLong())
        metadata = parcel.readString()
        // The cast checks only that a Map came back; it does not check that the keys and values
        // are strings.
        headers = parcel.readHashMap(HashMap::class.java.classLoader) as? Map<String, String>
        // Booleans are sent as ints, so exactly 1 reads as true and any other value reads as
        // false.
        isVideo = parcel.readInt() == 1
        isImage = parcel.readInt() == 1
        regionDownloadable = parcel.readInt() == 1
        regionLength = parcel.readLong()
        regionStart = parcel.readLong()
        regionEnd = parcel.readLong()
        bandwidth = parcel.readLong()
        mediaUrl = parcel.readString()
        sourceName = parcel.readString()
        authorName = parcel.readString()
        authorUrl = parcel.readString()
        sourceUrl = parcel.readString()
        audio = parcel.readString()
        mediaId = parcel.readString()
        mediaKey = parcel.readString()
        mediaGroup = parcel.readString()
    }

    /**
     * This order is the format that the Parcel constructor reads back, so the two lists must
     * change together. createdAt is written as epoch milliseconds, and booleans are written as 1
     * or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dataUid)
        parcel.writeString(title)
        parcel.writeString(mimeType)
        parcel.writeString(thumb)
        parcel.writeString(dataGroupUid)
        parcel.writeString(dataGroupTitle)
        parcel.writeString(downloadUrl)
        parcel.writeString(downloadOriginalUrl)
        parcel.writeString(downloadFile)
        parcel.writeLong(createdAt.time)
        parcel.writeString(metadata)
        parcel.writeMap(headers)
        parcel.writeInt(if (isVideo) 1 else 0)
        parcel.writeInt(if (isImage) 1 else 0)
        parcel.writeInt(if (regionDownloadable) 1 else 0)
        parcel.writeLong(regionLength)
        parcel.writeLong(regionStart)
        parcel.writeLong(regionEnd)
        parcel.writeLong(bandwidth)
        parcel.writeString(mediaUrl)
        parcel.writeString(sourceName)
        parcel.writeString(authorName)
        parcel.writeString(authorUrl)
        parcel.writeString(sourceUrl)
        parcel.writeString(audio)
        parcel.writeString(mediaId)
        parcel.writeString(mediaKey)
        parcel.writeString(mediaGroup)
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field, which Android looks up
     * to rebuild this class from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<DownloadData> {
        const val FIELD_CREATED_AT = "data_created_at"
        const val FIELD_GROUP_TITLE = "data_group_title"
        const val FIELD_ORIGINAL_URL = "data_original_url"
        const val FIELD_FILE_PATH = "data_file_folder_path"
        const val FIELD_IS_VIDEO = "data_is_video"
        const val FIELD_IS_IMAGE = "data_is_image"
        const val FIELD_TITLE = "data_title"
        const val FIELD_GROUP_UID = "data_group_uid"
        const val FIELD_MIME_TYPE = "data_mime_type"
        const val FIELD_METADATA = "data_metadata"
        const val FIELD_THUMB = "data_thumb"
        const val FIELD_UID = "data_uid"

        /**
         * Copies the matching fields from the update but takes downloadUrl from the argument.
         * createdAt is set to the moment of the call, and sourceName, authorName, authorUrl,
         * sourceUrl, audio, mediaId, mediaKey and mediaGroup stay null.
         */
        fun fromDownloadUpdate(download: DownloadUpdate, downloadUrl: String): DownloadData {
            val data = DownloadData()

            data.dataUid = download.downloadUid
            data.title = download.downloadTitle
            data.mimeType = download.downloadMimeType
            data.thumb = download.downloadThumb
            data.dataGroupUid = download.downloadGroupUid
            data.dataGroupTitle = download.downloadGroupTitle
            data.downloadFile = download.downloadFile
            data.downloadUrl = downloadUrl
            data.downloadOriginalUrl = download.downloadOriginalUrl
            data.metadata = download.metadata
            data.headers = download.headers
            data.isVideo = download.isVideo
            data.isImage = download.isImage
            data.regionDownloadable = download.regionDownloadable
            data.regionLength = download.regionLength
            data.regionStart = download.regionStart
            data.regionEnd = download.regionEnd
            data.bandwidth = download.bandwidth
            data.mediaUrl = download.mediaUrl

            return data
        }

        override fun createFromParcel(parcel: Parcel): DownloadData {
            return DownloadData(parcel)
        }

        override fun newArray(size: Int): Array<DownloadData?> {
            return arrayOfNulls(size)
        }
    }
}
