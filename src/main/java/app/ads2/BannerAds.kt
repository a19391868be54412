/*
 * Shows a banner or medium-rectangle ad through a loader and falls back along the queue: each
 * error event asks the shared queue for the next loader and shows it in the same view.
 */
package app.ads2

import ads.AdSourceQueue
import app.ads.AdCallback
import app.ads.AdLoader2
import app.ads.AdLoaderFactory
import app.ads.AdSettings

class BannerAds(val settings: AdSettings) {
    val cache = AdSourceQueue()

    fun show(cardFactory: AdLoader2?, baseView: Any?, mrec: Boolean) {
        if (cardFactory == null) return
        if (baseView == null) return

        val callback = ShowCallback(cache, baseView, mrec)
        val params = HashMap<String, Any>()
        params["use_mrec"] = mrec
        cardFactory.load(baseView, callback, params)
    }

    /**
     * Each callback reacts to events for one loader. Event -1 chains to the next loader and keeps
     * the references, while any other event clears target and queue so later events are dropped.
     */
    inner class ShowCallback(
            var queue: AdLoaderFactory?,
            var target: Any?,
            val mrec: Boolean) : AdCallback {
        override fun onAdEvent(p0: Int, p1: Any?) {
            val targetBackup = target
            val queueBackup = queue
            if (targetBackup == null || queueBackup == null) {
                target = null
                queue = null
                return
            }
            // On -1 move on to the next ad from the queue
            if (p0 == -1) {
                queueBackup.create(settings)?.let { nextAd ->
                    show(nextAd, targetBackup, mrec)
                }
            } else {
                target = null
                queue = null
            }
        }
    }
}
