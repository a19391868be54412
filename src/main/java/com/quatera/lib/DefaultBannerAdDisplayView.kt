package com.quatera.lib

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ads.AdManager
import app.ads.AdView2

/**
 * Container of the banner ad (or of the MREC with setUseMRec(true)). It asks the banner cache for an
 * ad when ads can be shown and it is not disabled; a loader adds its ad view here.
 */
class DefaultBannerAdDisplayView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), AdView2 {
    private var useMRec = false
    private var disabled = false

    fun setUseMRec(useMRec: Boolean) {
        this.useMRec = useMRec
    }

    fun setDisabled(disabled: Boolean) {
        this.disabled = disabled
    }

    override fun setAdVisible(visible: Boolean) {
        visibility = if (visible && !disabled) View.VISIBLE else View.GONE
    }

    fun attachAdManager(adManager: AdManager) {
        loadAd(adManager)
    }

    fun loadAd(adManager: AdManager) {
        if (disabled || !adManager.canShowAd()) return
        val bannerAds = adManager.banner.get()
        bannerAds.show(bannerAds.cache.resetAndSelect(bannerAds.settings), this, useMRec)
    }

    /** A loader may add its ad view without layout parameters. */
    override fun addView(view: View, params: ViewGroup.LayoutParams?) {
        super.addView(view, params ?: generateDefaultLayoutParams())
    }
}
