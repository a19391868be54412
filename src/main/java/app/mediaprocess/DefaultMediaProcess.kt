/*
 * Joins the two inputs by copying encoded samples, with no decoding or re-encoding. Both
 * extractors are opened and their tracks added to the muxer before start(), because MediaMuxer
 * takes no tracks after starting. All video samples are written first, then all audio samples. The
 * finally block releases every extractor created so far and the muxer, even when a step throws.
 */
package app.mediaprocess

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.nio.ByteBuffer

/**
 * Muxes with the platform: the first video track of the video file and the first audio track of
 * the audio file are copied sample by sample into an MP4.
 */
class DefaultMediaProcess : MediaProcess {

    override fun mux(videoFile: String, audioFile: String, outputFile: String) {
        // The MP4 is written at outputFile.
        val muxer = MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        // Extractors are collected here so the finally block can release them.
        val extractors = mutableListOf<MediaExtractor>()
        try {
            // Each source becomes a pair of its extractor and the muxer track index that extractor
            // feeds.
            val sources = listOf(videoFile to "video/", audioFile to "audio/").map { (path, kind) ->
                val extractor = MediaExtractor()
                // The extractor is recorded before setDataSource, so it is still released if that
                // call fails.
                extractors += extractor
                extractor.setDataSource(path)
                // first() throws when the file has no track with that MIME prefix, for example an
                // audio file that holds only video.
                val track = (0 until extractor.trackCount).first {
                    extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith(kind) == true
                }
                extractor.selectTrack(track)
                extractor to muxer.addTrack(extractor.getTrackFormat(track))
            }
            muxer.start()
            // One 1 MiB buffer (1 shl 20 = 1,048,576 bytes) is reused for every sample;
            // readSampleData needs each sample to fit in it.
            val buffer = ByteBuffer.allocate(1 shl 20)
            val info = MediaCodec.BufferInfo()
            for ((extractor, track) in sources) {
                while (true) {
                    buffer.clear()
                    val size = extractor.readSampleData(buffer, 0)
                    // A negative size means the track has no more samples.
                    if (size < 0) break
                    // Offset 0 applies because the buffer was cleared. Sample times come straight
                    // from the extractor, so both tracks keep their own timeline even though they
                    // are written one after the other.
                    info.set(0, size, extractor.sampleTime, extractor.sampleFlags)
                    muxer.writeSampleData(track, buffer, info)
                    extractor.advance()
                }
            }
            // Stop finalizes the file and is reached only when every sample was written.
            muxer.stop()
        } finally {
            extractors.forEach { it.release() }
            muxer.release()
        }
    }
}
