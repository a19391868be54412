/*
 * Downloads one HLS playlist over HTTP and turns a master playlist into a list of variant FileInfo
 * entries. The request's user agent is built from a string resource filled with the device's
 * release, model and display. The connection and status code are stored on fetchPlaylist. A first
 * pass copies every line into fetchPlaylist.lines and collects #EXT-X-MEDIA renditions, and a
 * second pass over those lines builds the variants and picks selectedBandwidth.
 */
package app.downloader.hls

import android.os.Build
import android.webkit.URLUtil
import com.code.app.downloader.model.Dimensions
import com.code.app.downloader.model.FileInfo
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import timber.log.Timber
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import kotlin.math.max

class FetchPlaylistContinuation(
    private val fetchPlaylist: PlaylistDownload.FetchPlaylist,
    private val playlistDownload: PlaylistDownload,
) {

    suspend operator fun invoke() {
        // The cast throws ClassCastException for a URL whose connection is not HTTP.
        val connection = fetchPlaylist.url.openConnection() as HttpURLConnection
        fetchPlaylist.connection = connection
        val context = playlistDownload.context
        val userAgent = context.getString(
            R.string.user_agent_string,
            Build.VERSION.RELEASE,
            Build.MODEL,
            Build.DISPLAY
        )
        connection.setRequestProperty("User-Agent", userAgent)
        connection.connect()
        // For an error status, reading inputStream below throws IOException, so the status
        // recorded here is what remains after the failure.
        fetchPlaylist.httpStatusCode = connection.responseCode
        BufferedReader(InputStreamReader(connection.inputStream)).use { reader ->
            // Read the whole playlist, collecting the #EXT-X-MEDIA renditions on the way
            val mediaTags = ArrayList<MediaType>()
            while (true) {
                val line = reader.readLine() ?: break
                fetchPlaylist.lines.add(line)
                if (line.contains("#EXT-X-MEDIA")) {
                    // A rendition with an empty URI, or one that resolveUrl cannot resolve against
                    // the playlist URL, is not collected and so can never become a variant's
                    // audio.
                    val uri = if (PlaylistDownload.findAttribute(line, "URI").isEmpty()) null else fetchPlaylist.resolveUrl(
                        PlaylistDownload.findAttribute(line, "URI"),
                        fetchPlaylist.url
                    )?.toString()
                    if (!uri.isNullOrEmpty()) {
                        mediaTags.add(
                            MediaType(
                                PlaylistDownload.findAttribute(line, "TYPE"),
                                PlaylistDownload.findAttribute(line, "GROUP-ID"),
                                PlaylistDownload.findAttribute(line, "NAME"),
                                uri,
                                PlaylistDownload.findAttribute(line, "DEFAULT"),
                                PlaylistDownload.findAttribute(line, "LANGUAGE"),
                            )
                        )
                    }
                }
            }

            // Attributes of the last BANDWIDTH line apply to the variant URI that follows it
            var resolution = ""
            var bandwidth = 0L
            var variants: ArrayList<FileInfo>? = null
            var audioTag: MediaType? = null
            // Lines before the first BANDWIDTH line are skipped. From then on, each non-empty line
            // not starting with # becomes a variant with the last parsed bandwidth, resolution and
            // audio rendition, and a BANDWIDTH line without RESOLUTION or AUDIO keeps the earlier
            // values.
            for (playlistLine in fetchPlaylist.lines) {
                val hasBandwidth = playlistLine.contains("BANDWIDTH")
                if (hasBandwidth) {
                    fetchPlaylist.isMasterPlaylist = true
                }
                if (!fetchPlaylist.isMasterPlaylist) {
                    continue
                }
                if (!hasBandwidth) {
                    if (playlistLine.isNotEmpty() && !playlistLine.startsWith("#")) {
                        val variantUrl = fetchPlaylist.resolveUrl(playlistLine, fetchPlaylist.url)?.toString()
                        if (!variantUrl.isNullOrEmpty()) {
                            if (variants == null) {
                                variants = ArrayList()
                            }
                            val fileName = URLUtil.guessFileName(variantUrl, null, null) ?: ""
                            variants.add(
                                FileInfo(
                                    variantUrl, fileName, 0L, false, Dimensions.parse(resolution), null, null, "",
                                    null, null, resolution, null, true, false, false, true, false, null, 0,
                                    false, false, null, false, 0L, null, bandwidth, audioTag?.uri,
                                )
                            )
                        }
                    }
                    continue
                }
                try {
                    // If the value is not a number, toLong throws here, so this line updates
                    // neither selectedBandwidth, resolution nor audioTag.
                    bandwidth = PlaylistDownload.parseAttribute(playlistLine, "BANDWIDTH").toLong()
                    val preferredBandwidth = playlistDownload.fileSize
                    // A positive preferredBandwidth that matches exactly is kept once seen;
                    // otherwise the highest bandwidth so far is kept.
                    fetchPlaylist.selectedBandwidth =
                        if (preferredBandwidth > 0L && preferredBandwidth in setOf(bandwidth, fetchPlaylist.selectedBandwidth)) preferredBandwidth
                        else max(bandwidth, fetchPlaylist.selectedBandwidth)
                    if (playlistLine.contains("RESOLUTION")) {
                        resolution = PlaylistDownload.parseAttribute(playlistLine, "RESOLUTION")
                    }
                    if (playlistLine.contains("AUDIO")) {
                        // Takes the first AUDIO rendition whose GROUP-ID equals the line's AUDIO
                        // attribute, ignoring DEFAULT and LANGUAGE. No match gives null and no
                        // audio URI.
                        audioTag = mediaTags.firstOrNull {
                            it.type == "AUDIO" && it.groupId == PlaylistDownload.findAttribute(playlistLine, "AUDIO")
                        }
                    }
                } catch (e: NumberFormatException) {
                    Timber.d("NumberFormatException%s", e.message)
                }
            }

            fetchPlaylist.playlistInfo.isMasterFile = fetchPlaylist.isMasterPlaylist
            // children stays null when no variant line was found. After the highest-first sort,
            // distinctBy keeps only the highest bandwidth among entries sharing resolution and
            // mediaUrl.
            fetchPlaylist.playlistInfo.children = variants
                ?.sortedWith(DescendingFileInfoComparator())
                ?.distinctBy { it.variantKey }
        }
    }
}

/** One entry per resolution and audio rendition. */
private val FileInfo.variantKey get() = "$resolution|$mediaUrl"
