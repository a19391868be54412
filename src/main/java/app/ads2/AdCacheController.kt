/*
 * Gates an ad source queue on the SDK switch: refresh loads it only when enabled, reset clears it,
 * and tryShow reports true only when an ad was selected and its load call did not throw.
 */
package app.ads2

import ads.AdSourceQueue
import app.ads.AdSettings
import logging.Logger

class AdCacheController(val settings: AdSettings) {

    val cache = AdSourceQueue()

    fun reset() {
        cache.clear()
    }

    fun refresh() {
        if (settings.isSdkEnabled()) {
            cache.load(settings)
        }
    }

    fun tryShow(v: Any): Boolean {
        if (!settings.isSdkEnabled()) {
            return false
        }
        return try {
            var success = false
            cache.resetAndSelect(settings)?.let { ad ->
                ad.load(v, null, null)
                success = true
            }
            success
        } catch (ignored: Throwable) {
            Logger.d(ignored)
            false
        }
    }
}
