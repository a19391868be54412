package app.util

import android.os.Handler
import android.os.Looper

/** Runs a block on the main thread after a delay. */
object DelayedExecutor {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun runDelayed(delayMillis: Long, block: () -> Unit) {
        handler.postDelayed(block, delayMillis)
    }
}
