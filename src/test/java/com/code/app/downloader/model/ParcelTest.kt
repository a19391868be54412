/*
 * Checks that DownloadUpdate and DownloadData survive a Parcel round trip, as they do across the
 * download service's process boundary. Each test sets fields away from their defaults, writes them
 * with writeToParcel and reads a new object through CREATOR. The fields are compared as one list,
 * so a mismatch shows every field at once.
 */
package com.code.app.downloader.model

import android.net.Uri
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelTest {

    /**
     * After writing, the parcel's position is at its end, so it is reset to 0 before reading. The
     * parcel is recycled only after read has built the object.
     */
    private fun <T> roundTrip(write: (Parcel) -> Unit, read: (Parcel) -> T): T {
        val parcel = Parcel.obtain()
        write(parcel)
        parcel.setDataPosition(0)
        return read(parcel).also { parcel.recycle() }
    }

    @Test
    fun downloadUpdateCrossesTheServiceBoundaryIntact() {
        // Fields are set away from their defaults so a field lost in the parcel would show up as a
        // default value.
        val update = DownloadUpdate().apply {
            downloadUid = "uid"; downloadUrl = "http://127.0.0.1/a.mp4"; downloadMimeType = "video/mp4"
            downloadFile = "/sdcard/a.mp4"; downloadProgress = 42f; downloadedBytes = 420; totalSize = 1000
            status = DownloadStatus.DOWNLOADING; regionStart = 5; regionEnd = 9; headers = hashMapOf("Referer" to "r")
            downloadFileUri = Uri.parse("content://x/a.mp4")
        }
        val back = roundTrip({ update.writeToParcel(it, 0) }, DownloadUpdate.CREATOR::createFromParcel)
        // With no original URL it keeps none, so that "Copy link" takes the download URL.
        assertEquals(listOf("uid", "video/mp4", "/sdcard/a.mp4", 42f, 420L, 1000L, DownloadStatus.DOWNLOADING, 5L, 9L, mapOf("Referer" to "r"), Uri.parse("content://x/a.mp4"), null),
            with(back) { listOf(downloadUid, downloadMimeType, downloadFile, downloadProgress, downloadedBytes, totalSize, status, regionStart, regionEnd, headers, downloadFileUri, downloadOriginalUrl) })
    }

    @Test
    fun downloadDataCrossesTheServiceBoundaryIntact() {
        val data = DownloadData().apply {
            dataUid = "d"; title = "t"; downloadUrl = "http://127.0.0.1/b.jpg"; downloadFile = "b.jpg"
            isImage = true; regionDownloadable = true; regionLength = 7; bandwidth = 800; mediaUrl = "m"
        }
        val back = roundTrip({ data.writeToParcel(it, 0) }, DownloadData.CREATOR::createFromParcel)
        // isVideo and downloadOriginalUrl were never set, so false and null are expected back.
        assertEquals(listOf("d", "t", "http://127.0.0.1/b.jpg", "b.jpg", true, false, true, 7L, 800L, "m", null),
            with(back) { listOf(dataUid, title, downloadUrl, downloadFile, isImage, isVideo, regionDownloadable, regionLength, bandwidth, mediaUrl, downloadOriginalUrl) })
    }
}
