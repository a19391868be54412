package app.player

import aa.h_2
import ca.o_2
import d8.k_2
import d8.n1_2
import ea.f0_2
import h9.j0_2
import kotlin.math.max
import kotlin.math.min

class BufferLoadControl : k_2() {

    private val allocator = o_2()

    /**
     * Read only when the two buffer fields below are initialised, so changing it later does not
     * resize them.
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
     * Clears the loading state. The allocator is reset only when asked, and under its own lock so
     * the check of allocator.a and g(0) happen together.
     */
    private fun resetState(resetAllocator: Boolean) {
        loadingBytes = 0
        isLoading = false
        if (resetAllocator) {
            synchronized(allocator) {
                if (allocator.a) {
                    allocator.g(0)
                }
            }
        }
    }

    /**
     * Decides whether to keep loading. Below the minimum it always loads. Above the maximum it
     * never loads. In between it loads only while allocator.f() is under loadingBytes.
     */
    override fun d(bufferedDurationUs: Long, playbackSpeed: Float): Boolean {
        var targetMinBufferUs = minBufferUs
        var targetMaxBufferUs = maxBufferUs
        // Runs before the maximum is adjusted, so the scaled minimum is capped at the unscaled
        // maximum.
        if (playbackSpeed > 1) targetMinBufferUs =
            min(f0_2.w(targetMinBufferUs, playbackSpeed), targetMaxBufferUs)
        // The max() against itself means a speed above 1 can only raise the maximum, never lower
        // it.
        if (playbackSpeed > 1) targetMaxBufferUs =
            max(f0_2.w(targetMaxBufferUs, playbackSpeed), targetMaxBufferUs)

        val currentBufferStatus = if (bufferedDurationUs > targetMaxBufferUs) 0
        else if (bufferedDurationUs < targetMinBufferUs) 2
        else 1

        val hasExceededTargetBufferSize = allocator.f() >= loadingBytes
        // && binds tighter than ||, so status 2 continues regardless of the byte check.
        val shouldContinue =
            currentBufferStatus == 2 || currentBufferStatus == 1 && !hasExceededTargetBufferSize
        isLoading = shouldContinue
        return isLoading
    }

    /**
     * Sums a fixed byte budget per renderer type and hands it to the allocator. A type not listed
     * throws.
     */
    override fun e(renderers: Array<n1_2>, trackGroups: j0_2, trackSelections: Array<h_2>) {
        loadingBytes = 0
        for (i in renderers.indices) {
            loadingBytes += when (renderers[i].x()) {
                0 -> 144310272
                1 -> 13107200
                2 -> 131072000
                3, 5, 6 -> 131072
                else -> throw IllegalStateException()
            }
            if (renderers[i].x() == 2) {
                // Multiplies the running total so far, not just this renderer's share. A lone type
                // 2 gives 131072000 × 4 = 524288000.
                loadingBytes *= 4
            }
        }
        allocator.g(loadingBytes)
    }

    override fun c() {
        resetState(false)
    }

    override fun f() {
        resetState(true)
    }

    /**
     * Start threshold is 5 s when rebuffering, else 1 s. Speed and live offset are ignored. A
     * non-positive threshold starts at once.
     */
    override fun g(
        bufferedDurationUs: Long,
        playbackSpeed: Float,
        rebuffering: Boolean,
        targetLiveOffsetUs: Long
    ): Boolean {
        val minBufferUs =
            if (rebuffering) bufferForPlaybackUs
            else backBufferUs
        return minBufferUs <= 0 || bufferedDurationUs >= minBufferUs
    }

    /**
     * Hands out the same allocator whose target size e() sets.
     */
    override fun h(): ca.b_2 {
        return allocator
    }

    override fun i() {
        resetState(true)
    }
}
