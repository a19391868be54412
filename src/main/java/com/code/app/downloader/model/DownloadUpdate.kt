/*
 * DownloadUpdate holds the state of one download, from its source URL and target file through
 * progress, status and media details, and carries it between components as a Parcelable. The
 * setters of downloadUrl, downloadMimeType and downloadFile derive the content-type flags and the
 * folder as side effects, and they also run while a parcel is read. The parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so both must change together. Equality
 * and hashing rest on downloadUid alone.
 */
package com.code.app.downloader.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.webkit.MimeTypeMap
import java.io.File
import java.util.Date

class DownloadUpdate() : Parcelable {
    var downloadUid: String = ""
    /**
     * Any URL containing "m3u8" sets isLiveVideo. Nothing ever clears it, so a later plain URL
     * leaves it true. Because the flag is not parceled, it is rebuilt here when the parcel
     * constructor assigns the URL.
     */
    var downloadUrl: String = ""
        set(value) {
            field = value
            if (value.isNotEmpty() && value.contains("m3u8")) {
                isLiveVideo = true
            }
        }
    var downloadOriginalUrl: String? = null
    var downloadTitle: String? = null
    /**
     * This setter only ever turns flags on. The checks are case-sensitive, and "audio" has no
     * slash: "video/mp4" sets isVideo, while "Video/mp4" sets nothing.
     */
    var downloadMimeType: String? = null
        set(value) {
            field = value
            value?.run {
                if (contains("video/")) isVideo = true
                if (contains("image/")) isImage = true
                if (contains("audio")) isAudio = true
            }
        }
    var downloadThumb: String? = null
    var downloadGroupUid: String? = null
    var downloadGroupTitle: String? = null
    @Transient
    var downloadFolder: String? = null
        private set
    /**
     * For "/sdcard/Download/a.mp4", the folder becomes "/sdcard/Download" and MimeTypeMap maps
     * "mp4" to "video/mp4", which sets isVideo. A path that is an existing directory becomes its
     * own folder. Here the match ignores case, unlike the downloadMimeType setter.
     */
    var downloadFile: String = ""
        set(value) {
            field = value
            if (field.isNotEmpty()) {
                val file = File(field)
                downloadFolder = if (file.isDirectory) field else file.parent
                val fileExtension = file.extension
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)?.run {
                    if (contains("video", true)) isVideo = true
                    if (contains("image", true)) isImage = true
                    if (contains("audio", true)) isAudio = true
                }
            }
        }
    @Transient
    var downloadFileExist: Boolean = false
    /**
     * This is a read-only view of downloadFileExist for callers.
     */
    val isDownloadFileExist: Boolean get() = downloadFileExist
    var downloadId: Int = 0
    @Transient
    var downloadProgress: Float = 0F
    @Transient
    var etaInMilliSeconds: Long = 0
    @Transient
    var downloadedBytesPerSecond: Long = 0
    var downloadedBytes: Long = 0
    var totalSize: Long = 0
    var status: DownloadStatus = DownloadStatus.UNKNOWN
    var createdAt: Date = Date()
    var metadata: String? = null
    @Transient
    var error: Throwable? = null

    //Image content type
    var isImage: Boolean = false

    //Video content type
    var isVideo: Boolean = false

    //Audio content type
    var isAudio: Boolean = false

    //Live video content type (m3u8 url)
    @Transient
    private var isLiveVideo: Boolean = false

    var regionDownloadable: Boolean = false
    var regionLength: Long = 0
    var regionStart: Long = -1
    var regionEnd: Long = -1
    var bandwidth: Long = -1
    var mediaUrl: String? = null
    @Transient
    var headers: Map<String, String>? = null

    //Uri of the downloaded file
    var downloadFileUri: Uri? = null

    // Flags of the manager: changed on progress and state events, retried when a failed download
    // is queued again
    @Transient
    var changed: Boolean = false
    @Transient
    var retried: Boolean = false
    var sourceName: String? = null
    var authorName: String? = null
    var authorUrl: String? = null
    var sourceUrl: String? = null
    var audio: String? = null
    var mediaId: String? = null
    var mediaKey: String? = null
    var mediaGroup: String? = null

    /**
     * The assignments go through the setters, so reading the URL, MIME type and file path already
     * sets the flags and touches the file system. The stored isImage and isVideo are read
     * afterward and overwrite what those setters derived.
     */
    constructor(parcel: Parcel) : this() {
        downloadUid = parcel.readString() ?: ""
        downloadUrl = parcel.readString() ?: ""
        // A null original URL stays null: the link's users fall back to the download URL.
        downloadOriginalUrl = parcel.readString()
        downloadTitle = parcel.readString()
        downloadMimeType = parcel.readString()
        downloadThumb = parcel.readString()
        downloadGroupUid = parcel.readString()
        downloadGroupTitle = parcel.readString()
        downloadFile = parcel.readString() ?: ""
        downloadFileExist = parcel.readInt() == 1
        downloadId = parcel.readInt()
        downloadProgress = parcel.readFloat()
        etaInMilliSeconds = parcel.readLong()
        downloadedBytesPerSecond = parcel.readLong()
        downloadedBytes = parcel.readLong()
        totalSize = parcel.readLong()
        // Status is written as its ordinal, so these numbers must match the enum's declaration
        // order. An unrecognised number keeps the current value, which is the UNKNOWN default.
        status = when (parcel.readInt()) {
            0 -> DownloadStatus.ADDED
            1 -> DownloadStatus.QUEUED
            2 -> DownloadStatus.STARTED
            3 -> DownloadStatus.CONNECTING
            4 -> DownloadStatus.DOWNLOADING
            5 -> DownloadStatus.COMPLETED
            6 -> DownloadStatus.PAUSED
            7 -> DownloadStatus.CANCELLING
            8 -> DownloadStatus.CANCELLED
            9 -> DownloadStatus.DELETED
            10 -> DownloadStatus.REMOVED
            11 -> DownloadStatus.ERROR
            12 -> DownloadStatus.PROCESSING
            else -> status
        }
        // The date travels as epoch milliseconds.
        createdAt = Date(parcel.readLong())
        metadata = parcel.readString()
        isImage = parcel.readInt() == 1
        isVideo = parcel.readInt() == 1
        // The cast yields null when no error was written or the object read is not a Throwable.
        error = parcel.readSerializable() as? Throwable
        regionDownloadable = parcel.readInt() == 1
        regionLength = parcel.readLong()
        regionStart = parcel.readLong()
        regionEnd = parcel.readLong()
        bandwidth = parcel.readLong()
        mediaUrl = parcel.readString()
        // A map written as null comes back as null. The cast is unchecked, so its entries are
        // assumed to be strings.
        val map = parcel.readHashMap(HashMap::class.java.classLoader)
        headers = @Suppress("UNCHECKED_CAST")
        map as? HashMap<String, String>?

        downloadFileUri = parcel.readParcelable(Uri::class.java.classLoader)
        isAudio = parcel.readInt() == 1
        // When the stored flag is false, the MIME type is checked again with a case-sensitive
        // "audio" test. A flag already set to true is never cleared.
        if (!isAudio) {
            downloadMimeType?.run {
                isAudio = contains("audio", ignoreCase = false)
            }
        }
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
     * Two updates with the same downloadUid are equal whatever their progress or status differ in,
     * so a newer update replaces an older one as a set element or map key. Any other type falls
     * back to identity.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else when (other) {
            is DownloadUpdate -> {
                downloadUid == other.downloadUid
            }
            else -> {
                super.equals(other)
            }
        }
    }

    /**
     * This agrees with equals: the hash comes only from downloadUid.
     */
    override fun hashCode(): Int {
        return downloadUid.hashCode()
    }

    /**
     * The text is shaped like JSON and shows only the URL, file and uri. A missing uri prints as
     * null inside the quotes.
     */
    override fun toString(): String {
        val buffer = StringBuffer("")
            .append("{").append("\"url\":")
            .append("\"").append(downloadUrl).append("\",")
            .append("\"file\":")
            .append("\"").append(downloadFile).append("\",")
            .append("\"uri\":")
            .append("\"").append(downloadFileUri).append("\"")
            .append("}")
        return buffer.toString()
    }

    /**
     * The order is the thumbnail when it is non-empty, then the uri string, then the file path,
     * which may be empty.
     */
    fun getThumbnailOrFile(): String? {
        return if (downloadThumb.isNullOrEmpty()) {
            downloadFileUri?.toString() ?: downloadFile
        } else downloadThumb
    }

    /**
     * The suffix test is case-sensitive, so "a.GIF" matches only through the MIME type.
     */
    fun isGif() = downloadMimeType == "image/gif" || downloadFile.endsWith(".gif")
    /**
     * Both isImage and isVideo must be true, and the item must not be a GIF.
     */
    fun isNonGifVideo() = isImage && isVideo && !isGif()
    fun isStaticImage() = isImage && !isGif()

    /**
     * This write order is the parcel format the constructor reads. downloadFolder, isLiveVideo,
     * changed and retried are not written; the folder and live flag are rebuilt through the
     * setters on read. Booleans go as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(downloadUid)
        dest.writeString(downloadUrl)
        dest.writeString(downloadOriginalUrl)
        dest.writeString(downloadTitle)
        dest.writeString(downloadMimeType)
        dest.writeString(downloadThumb)
        dest.writeString(downloadGroupUid)
        dest.writeString(downloadGroupTitle)
        dest.writeString(downloadFile)
        dest.writeInt(if (downloadFileExist) 1 else 0)
        dest.writeInt(downloadId)
        dest.writeFloat(downloadProgress)
        dest.writeLong(etaInMilliSeconds)
        dest.writeLong(downloadedBytesPerSecond)
        dest.writeLong(downloadedBytes)
        dest.writeLong(totalSize)
        dest.writeInt(status.ordinal)
        dest.writeLong(createdAt.time)
        dest.writeString(metadata)
        dest.writeInt(if (isImage) 1 else 0)
        dest.writeInt(if (isVideo) 1 else 0)
        dest.writeSerializable(error)
        dest.writeInt(if (regionDownloadable) 1 else 0)
        dest.writeLong(regionLength)
        dest.writeLong(regionStart)
        dest.writeLong(regionEnd)
        dest.writeLong(bandwidth)
        dest.writeString(mediaUrl)
        dest.writeMap(headers)
        dest.writeParcelable(downloadFileUri, Parcelable.PARCELABLE_WRITE_RETURN_VALUE)
        dest.writeInt(if (isAudio) 1 else 0)
        dest.writeString(sourceName)
        dest.writeString(authorName)
        dest.writeString(authorUrl)
        dest.writeString(sourceUrl)
        dest.writeString(audio)
        dest.writeString(mediaId)
        dest.writeString(mediaKey)
        dest.writeString(mediaGroup)
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through this companion, named CREATOR. newArray returns slots that
     * start as null.
     */
    companion object CREATOR : Parcelable.Creator<DownloadUpdate> {
        override fun createFromParcel(parcel: Parcel): DownloadUpdate {
            return DownloadUpdate(parcel)
        }

        override fun newArray(size: Int): Array<DownloadUpdate?> {
            return arrayOfNulls(size)
        }
    }

}
