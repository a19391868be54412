/*
 * Writes downloaded segment files one after another into the output stream starting at filePos,
 * checking for cancellation between steps, then deletes the segment files and returns the summed
 * byte counts paired with them.
 */
package app.downloader.hls

import app.storage.UriOutputStream
import java.io.File
import kotlinx.coroutines.CoroutineScope
import okio.buffer
import okio.sink
import okio.source

internal suspend fun StreamDownload.joinSegments(
  scope: CoroutineScope,
  outStream: UriOutputStream,
  filePos: Long,
  segmentFiles: List<Pair<Long, File?>?>
): Long {
  checkCancelled(scope)
  outStream.position = filePos
  checkCancelled(scope)
  val output = outStream.sink().buffer()
  checkCancelled(scope)
  var copied = 0L
  for (segment in segmentFiles) {
    checkCancelled(scope)
    segment?.second?.let { segFile ->
      segFile.source().buffer().use { input ->
        checkCancelled(scope)
        output.writeAll(input)
        output.flush()
      }
    }
    // The count comes from each pair's first value, not from the bytes just written, so a pair
    // with no file still adds its count, and a null entry adds 0; for example (100, f1), (50,
    // null) gives 150.
    copied += segment?.first ?: 0L
  }
  checkCancelled(scope)
  output.flush()
  // Segment files are deleted only after the final flush, so a cancellation thrown earlier leaves
  // them on disk.
  segmentFiles.forEach { segment ->
    segment?.second?.let { segFile ->
      storageHelper.deleteFile(appContext, segFile)
    }
  }
  return copied
}
