/*
 * Decides for ExoPlayer when to keep loading media and when to start playback. It uses time
 * thresholds scaled by a multiplier, plus a byte budget computed from the selected renderers.
 * onTracksSelected sums the budget and hands it to the allocator, and shouldContinueLoading then
 * compares buffered time and allocated bytes against it. onPrepared, onStopped and onReleased
 * clear the loading state; the last two also set the allocator's target size to zero.
 */
package app.player

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.Allocator
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.util.Util
import kotlin.math.max
import kotlin.math.min

class BufferLoadControl : LoadControl {

    private val trimOnReset = true
    /**
     * Shared with the player through getAllocator and also used to hold the byte budget set in
     * onTracksSelected.
     */
    private val allocator = DefaultAllocator(trimOnReset, C.DEFAULT_BUFFER_SEGMENT_SIZE)

    /**
     * Only read by the initializers below, so with 4 the minimum is 15000 ms × 4 = 60 s
     * (60,000,000 µs) and the maximum 120 s; changing it later does not update them.
     */
    private var bufferSizeMultiplier = 4

    /** Minimum duration of media that the player will attempt to ensure is buffered at all times. */
    private var minBufferUs: Long = 15000L * bufferSizeMultiplier * 1000L

    /** The maximum duration of media that the player will attempt to buffer. */
    private var maxBufferUs: Long = 30000L * bufferSizeMultiplier * 1000L

    /** The duration of media that must be buffered after a rebuffer for playback to resume. */
    private val bufferForPlaybackUs: Long = 5000000L

    /** The duration of media that must be buffered for playback to start when not rebuffering. */
    private val backBufferUs: Long = 1000000L

    private var loadingBytes = 0
    private var isLoading = false

    /**
     * With resetAllocator false, as onPrepared passes, the allocator keeps its target size;
     * otherwise the target is set to zero while holding the allocator's lock.
     */
    private fun resetState(resetAllocator: Boolean) {
        loadingBytes = 0
        isLoading = false
        if (resetAllocator) {
            synchronized(allocator) {
                if (trimOnReset) {
                    allocator.setTargetBufferSize(0)
                }
            }
        }
    }

    override fun shouldContinueLoading(playbackPositionUs: Long, bufferedDurationUs: Long, playbackSpeed: Float): Boolean {
        var targetMinBufferUs = minBufferUs
        var targetMaxBufferUs = maxBufferUs
        // Above normal speed, playout time is converted to media time. At speed 2 the 60 s minimum
        // becomes 120 s but is capped at the unscaled 120 s maximum, and the maximum becomes 240
        // s. At speed 1 or below both targets stay unchanged.
        if (playbackSpeed > 1) targetMinBufferUs =
            min(Util.getMediaDurationForPlayoutDuration(targetMinBufferUs, playbackSpeed), targetMaxBufferUs)
        if (playbackSpeed > 1) targetMaxBufferUs =
            max(Util.getMediaDurationForPlayoutDuration(targetMaxBufferUs, playbackSpeed), targetMaxBufferUs)

        // 0 means above the maximum, 2 below the minimum, and 1 in between.
        val currentBufferStatus = if (bufferedDurationUs > targetMaxBufferUs) 0
        else if (bufferedDurationUs < targetMinBufferUs) 2
        else 1

        val hasExceededTargetBufferSize = allocator.totalBytesAllocated >= loadingBytes
        // Below the minimum, loading always continues. Between the thresholds it continues only
        // while allocated bytes are under loadingBytes. Above the maximum it stops.
        val shouldContinue =
            currentBufferStatus == 2 || currentBufferStatus == 1 && !hasExceededTargetBufferSize
        isLoading = shouldContinue
        return isLoading
    }

    /**
     * Rebuilds the byte budget from zero for the new renderer set; an unlisted track type throws
     * IllegalStateException.
     */
    override fun onTracksSelected(renderers: Array<Renderer>, trackGroups: TrackGroupArray, trackSelections: Array<ExoTrackSelection>) {
        loadingBytes = 0
        for (i in renderers.indices) {
            loadingBytes += when (renderers[i].trackType) {
                0 -> 144310272
                1 -> 13107200
                2 -> 131072000
                3, 5, 6 -> 131072
                else -> throw IllegalStateException()
            }
            // The multiplication applies to the running total, so it also scales renderers counted
            // earlier: types 1 then 2 give (13107200 + 131072000) × 4.
            if (renderers[i].trackType == 2) {
                loadingBytes *= 4
            }
        }
        allocator.setTargetBufferSize(loadingBytes)
    }

    override fun onPrepared() {
        resetState(false)
    }

    override fun onStopped() {
        resetState(true)
    }

    override fun shouldStartPlayback(
        bufferedDurationUs: Long,
        playbackSpeed: Float,
        rebuffering: Boolean,
        targetLiveOffsetUs: Long
    ): Boolean {
        // A rebuffer needs 5 s of media before playback resumes; a normal start needs 1 s.
        val minBufferUs =
            if (rebuffering) bufferForPlaybackUs
            else backBufferUs
        // A threshold of zero or below starts playback at once.
        return minBufferUs <= 0 || bufferedDurationUs >= minBufferUs
    }

    override fun getAllocator(): Allocator {
        return allocator
    }

    override fun onReleased() {
        resetState(true)
    }

    /** No media is kept behind the playback position. */
    override fun getBackBufferDurationUs(): Long = 0L

    override fun retainBackBufferFromKeyframe(): Boolean = false
}
