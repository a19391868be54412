/*
 * Wraps an AppLovin MAX rewarded ad behind AdLoader2. show() starts a load unless one is running
 * or an ad is ready. loadAndWait queues callbacks that finishWaiting drains when the listener
 * reports the load result. load() displays a ready ad and keeps the caller's callback until the
 * listener hears the ad hidden or failing to display.
 */
package app.ads.applovin

import android.content.Context
import app.ads.AdCallback
import app.ads.AdLoader2
import app.ads.AdRequestInfo
import logging.Logger
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

/**
 * AppLovin rewarded ad. show() requests an ad and load() displays it: the callback gets event 2 with
 * the reward amount, then 1 when the ad is hidden, or -1 when it can't be displayed.
 */
class AppLovinRewardedAdapter(context: Context, private val adUnit: AdRequestInfo) : AdLoader2() {

    /**
     * Built from the ad unit id when the object is made; destroy2 sets it to null.
     */
    private var rewardedAd: MaxRewardedAd? = MaxRewardedAd.getInstance(adUnit.id, context.applicationContext)
    private var callback: AdCallback? = null
    private var loading = false
    private val waiting = ArrayList<(String?) -> Unit>()

    init {
        // Set once here, so every load and display event of this ad instance reaches
        // RewardedAdListener.
        rewardedAd?.setListener(RewardedAdListener())
    }

    override fun getRequest(): AdRequestInfo {
        return adUnit
    }

    override fun isLoaded(): Boolean {
        return rewardedAd?.isReady == true
    }

    override fun show() {
        // Calls made while loading or with an ad ready do nothing, so repeated calls never start
        // parallel loads.
        if (loading || isLoaded()) return
        loading = true
        rewardedAd?.loadAd()
    }

    /**
     * Calls back with null once an ad is loaded, or with the error message.
     */
    override fun loadAndWait(callback: (String?) -> Unit) {
        // With an ad already ready, the callback runs at once and nothing is queued.
        if (isLoaded()) return callback(null)
        waiting.add(callback)
        show()
    }

    override fun load(adView: Any, callback: AdCallback?, extras: Map<String, Any?>?) {
        if (!isLoaded()) {
            // Event -1 with data 0 tells the caller there is nothing to show, and the callback is
            // not kept.
            callback?.onAdEvent(-1, 0)
            return
        }
        // Kept so the reward and hide events reach this caller; a later load() replaces it.
        this.callback = callback
        rewardedAd?.showAd()
    }

    override fun destroy2() {
        rewardedAd?.destroy()
        rewardedAd = null
        callback = null
    }

    private fun finishWaiting(error: String?) {
        loading = false
        // Copied and cleared before calling out, so a callback that calls loadAndWait again is
        // queued for the next load rather than run in this loop.
        val callbacks = ArrayList(waiting)
        waiting.clear()
        callbacks.forEach { it(error) }
    }

    /**
     * Clearing the callback stops later events from reaching a caller whose ad has already ended.
     */
    private fun end(event: Int, data: Any?) {
        callback?.onAdEvent(event, data)
        callback = null
    }

    inner class RewardedAdListener : MaxRewardedAdListener {
        override fun onAdLoaded(ad: MaxAd?) {
            Logger.instance.log("AppLovin rewarded loaded")
            finishWaiting(null)
        }

        override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
            Logger.instance.error("AppLovin rewarded error %s", error?.message)
            // A failure without a message still passes a non-null error, because null means
            // success to the waiters.
            finishWaiting(error?.message ?: "load failed")
        }

        override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
            // The callback is not cleared here, so the caller gets event 2 and then 1 when the ad
            // is hidden.
            callback?.onAdEvent(2, reward?.amount ?: 0)
        }

        override fun onAdDisplayed(ad: MaxAd?) {}

        override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
            end(-1, error?.code ?: 0)
        }

        override fun onAdClicked(ad: MaxAd?) {}

        override fun onAdHidden(ad: MaxAd?) {
            end(1, null)
        }
    }
}
