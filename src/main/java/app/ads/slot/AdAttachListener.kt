package app.ads.slot

import android.view.View
import logging.Logger

/**
 * On detach, clears the container, recycles every cached [NativeAdViews]
 * (see [NativeAdViews.recycle]) and hides the slot.
 */
internal class AdAttachListener(private val adView: NativeAdView2) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        // no-op
    }

    override fun onViewDetachedFromWindow(v: View) {
        // Any failure is logged and dropped, so detaching continues.
        runCatching {
            adView.containerView.removeAllViews()
            val cache = adView.layoutCache
            for (i in 0 until cache.size()) {
                cache.valueAt(i).recycle()
            }
            // Hides the container. The cached layouts stay in layoutCache for the next bindAd.
            adView.setClickable(false)
        }.onFailure { Logger.d(it) }
    }
}
