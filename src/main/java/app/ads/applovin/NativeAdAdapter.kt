/*
 * Loads AppLovin MAX native ads ahead of time and hands one to a NativeAdView2 slot on each load
 * call. init creates the loader with the unit's adId, a revenue listener and NativeAdListener.
 * show() requests an ad at most once per 5 seconds, and the listener keeps the newest loaded ad in
 * nativeAd, destroying any ad it replaces. load binds the slot layout, records an impression and
 * then moves the waiting ad into the slot, where NativeAttachListener destroys it after the view
 * leaves the window.
 */
package app.ads.applovin

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.ads.AdCallback
import app.ads.AdRequest2
import app.ads.AdRequestInfo
import app.ads.NativeAdView2
import app.ads.SimpleAdLoader
import logging.Logger
import mapping.AdTypeMapper
import app.revenue.BLOB_CONCATENATOR
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

class NativeAdAdapter(context: Context, private val adUnit: AdRequestInfo) : SimpleAdLoader() {

    private var context: Context? = context.applicationContext
    private var nativeAdLoader: MaxNativeAdLoader? = null
    private var nativeAd: Pair<MaxNativeAdView, MaxAd?>? = null
    /**
     * Starts at 0 so the first show call always loads.
     */
    private var lastLoadTime: Long = 0L

    init {
        // adUnit must be an AdRequest2, or this cast throws ClassCastException.
        nativeAdLoader = MaxNativeAdLoader((adUnit as AdRequest2).adId, context)
        nativeAdLoader?.setRevenueListener(BLOB_CONCATENATOR)
        nativeAdLoader?.setNativeAdListener(NativeAdListener())

    }

    override fun destroy2() {
        nativeAd?.second?.also {
            nativeAdLoader?.destroy(it)
        }
        nativeAdLoader?.destroy()
        nativeAdLoader = null
        nativeAd = null
        context = null
    }

    override fun show() {
        // Throttle: after a load at t, a call at t+3000 ms is skipped and one at t+5000 ms loads;
        // after destroy2 the null context blocks loading.
        if (context != null && (System.currentTimeMillis() - lastLoadTime) >= 5000) {
            lastLoadTime = System.currentTimeMillis()
            nativeAdLoader?.loadAd()
        }
    }

    override fun load(view: Any, callback: AdCallback?, extras: Map<String, Any?>?) {

        if (view !is NativeAdView2) {
            throw IllegalArgumentException("Native ad requires a NativeAdDisplay container")
        }

        if (context == null) return

        val container: NativeAdView2 = view

        val adView = container

        val adInfo = adUnit

        val hasMedia = adView.hasMedia()

        val template = AdTypeMapper.check(adInfo.placementType)



        adView.bindAd(adInfo, R.layout.layout_default_native_banner_big_media_ad_view)


        adView.setClickable(true)

        // Recording Impression
        adView.recordImpression()

        // nativeAd is checked when the posted task runs, not now, so an ad that loads during the
        // 300 ms wait for placementType 5 is still used.
        Handler(Looper.getMainLooper()).postDelayed({

            // Show the loaded ad in the container
            nativeAd?.also { loaded ->
                // One ad view goes to one slot; the next show needs a new load.
                nativeAd = null
                // The attach listener keeps the MaxAd so that it can be destroyed through the
                // loader once this view leaves the window.
                loaded.first.addOnAttachStateChangeListener(NativeAttachListener(loaded.second))
                container.setIconContainer(loaded.first)
            }

        }, if (adUnit.placementType == 5) 300L else 0L)

    }

    override fun getRequest(): AdRequestInfo {
        return adUnit
    }

    override fun isLoaded(): Boolean {
        // True while a loaded ad waits; showing it hands it on to the slot.
        return nativeAd != null
    }

    inner class NativeAdListener : MaxNativeAdListener() {

        override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd?) {
            if (ad != null && nativeAdView != null) {
                // Only one unused ad is kept: a newer load destroys the waiting one before
                // replacing it.
                nativeAd?.second?.also {
                    nativeAdLoader?.destroy(it)
                }
                nativeAd = Pair(nativeAdView, ad)
            }
            Logger.instance.log("AppLovin Native onAdsLoaded is template " + (nativeAdView != null) )

        }

        override fun onNativeAdLoadFailed(placement: String?, error: MaxError?) {
            // Logs the placement string, not the error message.
            Logger.instance.error("AppLovin Native Ad error %s", placement)
        }


    }


    inner class NativeAttachListener(private var ad: MaxAd?) :
        View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) {}

        /**
         * Destroys the ad once, unregisters itself and empties the whole parent slot.
         */
        override fun onViewDetachedFromWindow(view: View) {

            ad?.also {
                nativeAdLoader?.destroy(it)
                ad = null
            }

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
