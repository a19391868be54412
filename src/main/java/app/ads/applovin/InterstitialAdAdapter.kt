/*
 * Wraps a MAX interstitial for one ad unit. A MaxInterstitialAd is built only from an Activity, so
 * construction with any other context sets pendingLoad, and the next load call rebuilds the ad
 * from the Activity passed as adView. load shows a ready ad and otherwise requests one; here
 * show() requests a load and does not display anything. InterstitialAdListener retries failed
 * loads with exponential backoff and requests a fresh ad after each close or display failure.
 */
package app.ads.applovin

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.ads.AdCallback
import app.ads.AdLoader2
import app.ads.AdRequestInfo
import logging.Logger
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import java.util.concurrent.TimeUnit
import kotlin.math.pow

class InterstitialAdAdapter(context: Context, private val adUnit: AdRequestInfo) : AdLoader2() {

    private var context: Context? = context.applicationContext
    private var interstitialAd: MaxInterstitialAd? = null
    private var retryAttempt = 0.0
    private var pendingLoad = false

    init {
        createInterstitial(context)
    }

    override fun destroy2() {
        context = null
        interstitialAd?.destroy()
        interstitialAd = null
    }

    override fun getRequest(): AdRequestInfo {
        return adUnit
    }

    override fun load(adView: Any, callback: AdCallback?, extras: Map<String, Any?>?) {

        if (pendingLoad) {
            pendingLoad = false
            // Falls back to the stored application context when adView is not an Activity, which
            // sets pendingLoad again instead of building an ad.
            createInterstitial(adView as? Activity ?: context as Context)
            show()
        }

        if (interstitialAd?.isReady == true) {
            interstitialAd?.showAd()
        } else {
            show()
        }
    }

    override fun isLoaded(): Boolean {
        // Counting pendingLoad as loaded makes callers reach load, where the Activity-based
        // rebuild happens.
        return interstitialAd?.isReady == true || pendingLoad
    }

    override fun show() {
        // Requests a load rather than displaying; display happens in load once the ad is ready.
        interstitialAd?.loadAd()
    }

    private fun createInterstitial(context: Context) {

        if (context is Activity) {
            val interstitial = MaxInterstitialAd(adUnit.id, context)
            interstitial.setListener(InterstitialAdListener())
            interstitialAd = interstitial
        } else {
            pendingLoad = true
        }

    }

    inner class InterstitialAdListener : MaxAdListener {

        override fun onAdLoaded(ad: MaxAd?) {
            Logger.instance.log("AppLovin interstitial loaded")
            // Reset retry attempt
            retryAttempt = 0.0
        }

        override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {

            Logger.instance.error("AppLovin interstitial error %s", error?.message)
            // The delay is 2^min(6, attempts) seconds: 2 s after the first failure, 4 s after the
            // second, and capped at 64 s from the sixth on; onAdLoaded resets the count.
            retryAttempt++
            val delayMillis =
                TimeUnit.SECONDS.toMillis(2.0.pow(Math.min(6.0, retryAttempt)).toLong())

            // The posted reload reads interstitialAd when it runs, so after destroy2 it finds null
            // and loads nothing.
            Handler(Looper.getMainLooper()).postDelayed({ interstitialAd?.loadAd() }, delayMillis)
        }

        override fun onAdDisplayed(ad: MaxAd?) {
            Logger.instance.log("AppLovin interstitial displayed")
        }

        override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
            Logger.instance.log("AppLovin interstitial display failed")

            // Reload the ad
            interstitialAd?.loadAd()
        }

        override fun onAdClicked(ad: MaxAd?) {
            Logger.instance.log("AppLovin interstitial clicked")
        }

        override fun onAdHidden(ad: MaxAd?) {
            Logger.instance.log("AppLovin interstitial closed")

            // Reload the ad
            interstitialAd?.loadAd()
        }
    }
}
