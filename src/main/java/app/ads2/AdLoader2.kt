package app.ads2

import ads.AdSourceQueue
import ads.FinishCallback
import app.ads.AdCallback
import app.ads.AdSettings
import app.reward.redeem.RewardEarnedListener
import java.util.LinkedList

class AdLoader2(val settings: AdSettings) {
    val cache = AdSourceQueue()

    class AdSourceListener(
            val adSourceName: String,
            var listener: RewardEarnedListener?) : AdCallback {
        override fun onAdEvent(type: Int, p1: Any?) {
            if (type == 2) {
                // The reward amount is the payload's text read as an int; a null or non-numeric
                // payload gives 1.
                val error = p1?.toString()?.toIntOrNull() ?: 1
                listener?.onRewardEarned(error, adSourceName)
            }
            // Events -1 and 1 end the callbacks of this source
            if (type == -1 || type == 1) {
                // Later events of this source are no longer forwarded.
                listener = null
            }
        }
    }

    fun isReady(): Boolean {
        return cache.hasReadySource()
    }

    fun load(callback: () -> Unit) {
        if (settings.isSdkEnabled()) {
            // The wait works on its own copy of the source list. When the SDK is disabled the
            // callback runs at once, so callers always continue.
            cache.preloadAndWait(LinkedList(cache.sources), FinishCallback(callback))
        } else {
            callback()
        }

    }
}
