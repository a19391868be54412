/*
 * Fetches one segment URL into a new file in the folder, optionally as a byte range, and returns
 * the bytes copied with that file. Each connection is held in activeConnections while in use and
 * removed in the finally block, on success and failure alike. Failed attempts are retried until
 * the retry limit or cancellation, and then the exception is rethrown.
 */
package app.downloader.hls

import android.os.Build
import com.code.app.downloader.model.DownloadStatus
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import java.io.File
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.yield
import okio.buffer
import okio.sink
import okio.source
import timber.log.Timber

internal suspend fun StreamDownload.downloadSegment(
  scope: CoroutineScope,
  rangeLength: Int,
  rangeOffset: Int,
  folder: File,
  segmentIndex: Int,
  segmentUrl: URL
): Pair<Long, File> {
  // The HTTP range end is inclusive, so offset 100 and length 50 give "100-149"; a length of zero
  // or less requests the whole resource.
  val rangeStr =
    if (rangeLength > 0) {
      "$rangeOffset-${rangeOffset + rangeLength - 1}"
    } else ""

  val rangePrefix = if (rangeStr.isNotEmpty()) "${rangeStr}_" else ""
  // The nanoTime and index parts keep names distinct when several segments share the same URL file
  // name.
  val segName = "seg_${System.nanoTime()}_${segmentIndex}_$rangePrefix${File(segmentUrl.file).name}"

  var segFile = File(folder, segName)

  // A long path switches to the MD5 hex of the URL's base name, padded to 32 digits, which also
  // drops the nanoTime part.
  if (segFile.absolutePath.length >= 255) {
    // 缩短文件名
    val extension = File(segmentUrl.file).extension
    val md = MessageDigest.getInstance("MD5")
    val baseName = BigInteger(1, md.digest(File(segmentUrl.file).nameWithoutExtension.toByteArray()))
      .toString(16)
      .padStart(32, '0')
    val shortName = "seg_${segmentIndex}_${rangePrefix}$baseName.$extension"
    segFile = File(folder, shortName)
  }

  // Failed requests are retried until maxRetries is reached or the download is cancelled
  val maxRetries = 3
  // Counts retries, so with maxRetries 3 up to four attempts run before the exception propagates.
  var attempt = 0
  while (true) {
    checkCancelled(scope)
    var connection: HttpURLConnection? = null
    try {

      connection = segmentUrl.openConnection() as HttpURLConnection
      activeConnections.add(connection)

      checkCancelled(scope)

      connection.setRequestProperty(
        "User-Agent", appContext.getString(
          R.string.user_agent_string,
          Build.VERSION.RELEASE,
          Build.MODEL,
          Build.DISPLAY
        )
      )
      if (rangeStr.isNotEmpty()) {
        connection.setRequestProperty("Range", "bytes=$rangeStr")
      }
      connection.connect()
      checkCancelled(scope)
      val copied = connection.inputStream.source().buffer().use { input ->
        checkCancelled(scope)
        segFile.outputStream().sink().buffer().use { out ->
          out.writeAll(input).also { out.flush() }
        }
      }
      return copied to segFile
    } catch (e: Exception) {
      // The failed connection is closed before the next attempt opens a fresh one.
      connection?.disconnect()
      if (status == DownloadStatus.CANCELLED || attempt >= maxRetries) {
        Timber.d(e)
        throw e
      }
      attempt++
      yield()
    } finally {
      activeConnections.remove(connection)
    }
  }
}
