/*
 * Loads an AppLovin MAX banner or MREC view into an AdView2 container. load picks the unit id and
 * format from extras, builds a MaxAdView with matching layout params and starts loading.
 * BannerAdListener adds the view to the container on success, reports either outcome to the
 * AdCallback, and then drops its references. BannerAttachListener destroys the MAX view once it
 * leaves the window and empties its parent. Each load call makes a new MaxAdView, so the adapter
 * keeps no ad state beyond the application context.
 */
package app.ads.applovin

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import app.ads.AdCallback
import app.ads.AdLoader2
import app.ads.AdRequestInfo
import app.ads.AdView2
import logging.Logger
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

class BannerAdAdapter(context: Context, private val mrecAdUnit: AdRequestInfo?, private val bannerAdUnit: AdRequestInfo) : AdLoader2() {

    private var context: Context? = context.applicationContext

    override fun destroy2() {
        context = null
    }

    /**
     * Always true, since nothing is preloaded; each load call builds and requests a new view.
     */
    override fun isLoaded(): Boolean {
        return true
    }

    override fun getRequest(): AdRequestInfo {
        return bannerAdUnit
    }

    override fun load(adView: Any, callback: AdCallback?, extras: Map<String, Any?>?) {
        if (adView !is AdView2) {
            throw IllegalArgumentException("Native ad requires a BannerAdDisplay container")
        }

        // Only a Boolean true counts; a missing map, a missing key or any other value reads as
        // false. Example: auto_size=true without use_mrec gives useBanner=false, so the view uses
        // the MREC format but takes the banner unit id.
        val mrec = extras?.get("use_mrec") == true
        val collapsible = extras?.get("auto_size") == true
        val useMrec = mrec
        val useBanner = !mrec && !collapsible
        // Select the proper unit ID, falling back to the banner unit
        val unitId = if (useMrec && mrecAdUnit != null) {
            // A null MREC id falls back to the banner id; the banner id must be non-null or !!
            // throws.
            mrecAdUnit.id ?: bannerAdUnit.id!!
        } else {
            bannerAdUnit.id!!
        }

        // Create AppLovin MaxAdView
        val bannerView = if (useBanner) {
            // Standard banner, height taken from resources
             MaxAdView(unitId, context)
        } else {
            // 300x250dp MREC unit
            MaxAdView(unitId, MaxAdFormat.MREC, context)
        }

        // Layout parameters
        val layoutParams = if (useBanner) {
            // Banner height comes in pixels from a dimension resource, resolved through the
            // container's context.
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                adView.getContext().resources.getDimensionPixelSize(
                    R.dimen.applovin_banner_ad_height
                )
            )
        } else {
            // 300x250 dp converted to pixels, e.g. 600x500 at density 2.0.
            val width = AppLovinSdkUtils.dpToPx(context, 300)
            val height = AppLovinSdkUtils.dpToPx(context, 250)
            ViewGroup.LayoutParams(width, height)
        }

        // Set listener
        bannerView.listener = BannerAdListener(adView, callback, bannerView, layoutParams)

        // Attach cleanup listener
        bannerView.addOnAttachStateChangeListener(BannerAttachListener(bannerView))

        // Start async loading
        bannerView.loadAd()
    }

    override fun show() {
    }

    /**
     * Holds the container, callback and view only until the first load result; clear() then drops
     * all three.
     */
    inner class BannerAdListener(
        private var bannerContainer: AdView2?,
        private var adCallback: AdCallback?,
        private var adView: MaxAdView?,
        private var layoutParams: ViewGroup.LayoutParams? = null
    ) :
        MaxAdViewAdListener {

        override fun onAdLoaded(ad: MaxAd?) {

            adCallback?.onAdEvent(0, 0)

            // Attach the banner once loaded
            bannerContainer?.also { container ->
                adView?.also { bannerView ->
                    val params =
                        layoutParams ?: ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, // Standard banner width
                            (50 * Resources.getSystem().displayMetrics.density).toInt() // 50dp height
                        )
                    // load always passes layoutParams; the 50dp fallback, 150 px at density 3.0,
                    // applies only to a listener built without them.
                    container.addView(bannerView, params)
                    bannerContainer?.setAdVisible(true)
                }
            }

            Logger.instance.log("AppLovin Banner loaded")

            // If onAdLoaded fires again for this view, the nulled fields leave it doing nothing
            // but logging.
            clear()
        }

        override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
            Logger.instance.error("AppLovin Banner ad error %s", error?.message)

            // Failure reports -1 with the MAX error code, or 0 when the error is null.
            adCallback?.onAdEvent(-1, error?.code ?: 0)

            // The view was never attached, so the detach cleanup will not run for it.
            adView?.listener = null
            adView?.destroy()

            clear()
        }

        override fun onAdDisplayed(ad: MaxAd?) {}

        override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {}

        override fun onAdClicked(ad: MaxAd?) {
        }

        override fun onAdExpanded(ad: MaxAd?) {

        }

        override fun onAdCollapsed(ad: MaxAd?) {

        }

        override fun onAdHidden(ad: MaxAd?) {

        }

        private fun clear() {
            bannerContainer = null
            adCallback = null
            adView = null;
        }
    }


    class BannerAttachListener(private var adView: MaxAdView?) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) {}

        /**
         * Clears the MAX listener before destroy so no callbacks follow, then unregisters itself
         * so a later detach does nothing more; removeAllViews empties the whole parent, not just
         * the banner.
         */
        override fun onViewDetachedFromWindow(view: View) {

            adView?.listener = null
            adView?.destroy()
            adView = null

            if (view != null) {
                view.removeOnAttachStateChangeListener(this)

                val parent = view.parent
                if (parent is ViewGroup) {
                    parent.removeAllViews()
                }
            }
        }

    }
}
