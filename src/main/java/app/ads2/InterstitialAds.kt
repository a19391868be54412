/*
 * Shows an interstitial from the queue on a random share of calls, and only when the SDK is
 * enabled.
 */
package app.ads2

import ads.AdSourceQueue
import app.ads.AdSettings
import java.util.Random
import logging.Logger

class InterstitialAds(val settings: AdSettings) {
    val cache = AdSourceQueue()

    fun showInterstitial(container: Any, frequency: Int) {
        if (!settings.isSdkEnabled()) return
        var freq = frequency
        if (freq <= 0) freq = 3
        val max = freq
        val min = max / 2
        // Odds are 1 in freq: with freq 3, nextInt yields 0 to 2 and only 1 passes, while freq 1
        // always passes.
        val selected = Random().nextInt(max)
        if (selected != min) return

        try {
            cache.resetAndSelect(settings)?.let { loader ->
                loader.load(container, null, null)
            }
        } catch (ignored: Throwable) {
            Logger.d(ignored)
        }
    }
}
