/*
 * Holds the state of one download record, with a second set of counters in the media-prefixed
 * fields that counts only when mediaUrl is set, and derives a progress fraction from the byte
 * counters. Identity rests on the download URL alone: equals and hashCode both read only
 * downloadUrl, so two records with the same URL are equal whatever their other fields hold. The
 * status is kept as a plain string and turned into a DownloadStatus only when read.
 */
package hls.download

import com.code.app.downloader.model.DownloadStatus

class HlsDownload(
	var uid :Int,
	var downloadUrl: String,
	var downloadOriginalUrl: String,
	var downloadTitle: String,
	var downloadFile: String,
	var downloadThumb: String?,
	var downloadGroupUid: String?,
	var downloadGroupTitle: String?,
	var downloadMimeType: String?,
	val isImage: Boolean,
	val isVideo: Boolean,
	val createdAt: Long,
	var metadata: String?,
	var downloadedBytes: Long,
	var totalSize: Long,
	@JvmField var status: String,
	var totalSegments: Int,
	var downloadedSegments: Int,
	var downloadedSegmentsFilePos: Long,
	var regionLength: Long?,
	var regionStart: Long?,
	var regionEnd: Long?,
	var fileUri: String?,
	var bandwidth: Long?,
	var mediaUrl: String?,
	var type: Int,
	var downloadParentId: Int,
	var mediaDownloadedBytes: Long,
	var mediaTotalSize: Long,
	var mediaStatus: String,
	var mediaTotalSegments: Int,
	var mediaDownloadedSegments: Int,
	var mediaDownloadedSegmentsFilePos: Long,
) {
	var isSelected: Boolean = false

	/**
	 * Not a column either: rows with a non-zero value are left out of the download list.
	 */
	var hidden: Int = 0

	fun getProgress() :Float {
		return if (mediaUrl.isNullOrEmpty()) {
			// Guards the division when the size is zero or not yet known, so the result is 0
			// instead of NaN or infinity.
			if (totalSize <= 0f) return 0f
			downloadedBytes * 1.0f / totalSize
		} else {
			// Both parts are weighed by bytes, not averaged as fractions: 30 of 100 plus 70 of 300
			// gives 100/400 = 0.25.
			val totalBytes = totalSize + mediaTotalSize
			val downloadedBytes = downloadedBytes + mediaDownloadedBytes
			if (totalBytes <= 0f) return 0f
			downloadedBytes * 1.0f / totalBytes
		}
	}

	override fun equals(other: Any?) :Boolean {
		if (other === this) return true
		if (other !is HlsDownload) return false
		return downloadUrl == other.downloadUrl
	}

	override fun toString() = "HLSDownload(uid=$uid, downloadUrl=$downloadUrl, downloadOriginalUrl=$downloadOriginalUrl, downloadTitle=$downloadTitle, downloadFile=$downloadFile, downloadThumb=$downloadThumb, downloadGroupUid=$downloadGroupUid, downloadGroupTitle=$downloadGroupTitle, downloadMimeType=$downloadMimeType, isImage=$isImage, isVideo=$isVideo, createdAt=$createdAt, metadata=$metadata, downloadedBytes=$downloadedBytes, totalSize=$totalSize, status=$status, totalSegments=$totalSegments, downloadedSegments=$downloadedSegments, downloadedSegmentsFilePos=$downloadedSegmentsFilePos, regionLength=$regionLength, regionStart=$regionStart, regionEnd=$regionEnd, fileUri=$fileUri, bandwidth=$bandwidth, mediaUrl=$mediaUrl, type=$type, downloadParentId=$downloadParentId, mediaDownloadedBytes=$mediaDownloadedBytes, mediaTotalSize=$mediaTotalSize, mediaStatus=$mediaStatus, mediaTotalSegments=$mediaTotalSegments, mediaDownloadedSegments=$mediaDownloadedSegments, mediaDownloadedSegmentsFilePos=$mediaDownloadedSegmentsFilePos)"

	/**
	 * valueOf throws IllegalArgumentException when status is not exactly the name of a
	 * DownloadStatus constant.
	 */
	fun getStatus(): DownloadStatus {
		return DownloadStatus.valueOf(status)
	}

	fun setStatus(status: String) {
		this.status = status
	}

	override fun hashCode() :Int {
		return downloadUrl.hashCode()
	}
}
