/*
 * Groups a playlist's total time with its per-segment URLs, times and byte ranges.
 */
package playlist

import java.net.URL

data class PlaylistInfo(val totalTime: Float,
                        val segmentUrls: List<URL>,
                        val segmentTimes: List<Float>,
                        val byteRanges: List<ByteRange>)
