/*
 * Shows an empty-state message in a scroll view and places an ad beside it when the view is made
 * visible. onFinishInflate gets the ad manager from the app component and wraps the ad container
 * in a NativeAdView2. Later, setVisibility uses both. Each visible call with ads enabled tries the
 * native ad slot first. If that slot reports failure, the view hides the container and switches on
 * the MREC banner. setContentVisible and setMessage both go through setVisibility and
 * findCachedView.
 */
package com.code.app.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import app.ads.AdManager
import app.ads.slot.NativeAdView2
import app.dialog.ContentHost
import util.ScreenComponent as AppComponentImpl
import com.quatera.lib.DefaultBannerAdDisplayView
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import d2.ListFactory

class EmptyMessageView(
    context: Context,
    attributeSet: AttributeSet
) : NestedScrollView(context, attributeSet), ContentHost {

    /**
     * Holds child views by id. Only lookups that find a view are stored, so a missing id is
     * searched again on each call.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    private var adManager: AdManager? = null
    private lateinit var nativeAdView: NativeAdView2
    var enabledAds: Boolean = true
    var useExitStyle: Boolean = false

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        adManager = null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        if (isInEditMode) {
            return
        }

        val component = ListFactory.getAppComponent(context)
        adManager = if (component != null) (component as AppComponentImpl).adManagerProvider.get() else null

        nativeAdView = NativeAdView2(findCachedView(R.id.adContainer) as FrameLayout, null)
    }

    override fun setVisibility(visibility: Int) {
        if (enabledAds && visibility == View.VISIBLE){
            // Uses the exit-style native slot when useExitStyle is set. If the ad manager or slot
            // is null, show stays null rather than false, which takes the else branch and keeps
            // the native container visible.
            val show = if(!useExitStyle){
                adManager?.nativeAd?.get()?.tryShow(nativeAdView)
            }else{
                adManager?.nativeAdExit?.get()?.tryShow(nativeAdView)
            }

            // Falls back to an MREC banner when the native ad could not be shown
            if (show == false) {
                (findCachedView(R.id.adContainer) as FrameLayout).setVisibility(View.GONE)
                (findCachedView(R.id.bannerMrec)  as DefaultBannerAdDisplayView).setUseMRec(true)
                (findCachedView(R.id.bannerMrec)  as DefaultBannerAdDisplayView).setDisabled(false)
                (findCachedView(R.id.bannerMrec)   as DefaultBannerAdDisplayView).setAdVisible(true)
                adManager?.let {  (findCachedView(R.id.bannerMrec)   as DefaultBannerAdDisplayView).attachAdManager(it) }
            }else{
                (findCachedView(R.id.adContainer) as FrameLayout).setVisibility(View.VISIBLE)
                (findCachedView(R.id.bannerMrec)   as DefaultBannerAdDisplayView).setDisabled(true)
                (findCachedView(R.id.bannerMrec)   as DefaultBannerAdDisplayView).setAdVisible(false)
            }
        }
        // Runs after the ad handling for every visibility value, so the view's own state changes
        // last.
        super.setVisibility(visibility)
    }
    override fun setContentVisible(b: Boolean) {
        visibility = if (b) View.VISIBLE else View.GONE
    }
    fun setMessage(msg: String) {
        (findCachedView(R.id.tvEmptyMessage) as TextView).text = msg
    }

    fun findCachedView(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view
    }
}
