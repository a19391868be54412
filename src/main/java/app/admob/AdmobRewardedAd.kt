package app.admob

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import app.ads.AdCallback
import app.ads.AdLoader2
import app.ads.AdRequestInfo
import logging.Logger

/**
 * AdMob rewarded ad. As with the other loaders, show() requests an ad and load(activity) displays it:
 * the callback gets event 2 with the reward amount, then 1 when the ad is closed, or -1 when it can't
 * be shown.
 */
class AdmobRewardedAd(context: Context, val factory: AdRequestInfo) : AdLoader2() {
	var context: Context? = context.applicationContext
	var rewardedAd: RewardedAd? = null
	private var loading = false
	private val waiting = ArrayList<(String?) -> Unit>()

	override fun getRequest(): AdRequestInfo {
		return factory
	}

	override fun isLoaded(): Boolean {
		return rewardedAd != null
	}

	override fun show() {
		val context = context ?: return
		if (loading || rewardedAd != null) return
		loading = true
		RewardedAd.load(context, factory.id, AdRequest.Builder().build(), RewardedLoadCallback())
	}

	/**
	 * Calls back with null once an ad is loaded, or with the error message.
	 */
	override fun loadAndWait(callback: (String?) -> Unit) {
		if (rewardedAd != null) return callback(null)
		waiting.add(callback)
		show()
	}

	override fun load(container: Any, callback: AdCallback?, extras: Map<String, Any?>?) {
		if (container !is Activity) {
			throw IllegalArgumentException("Admob rewarded ad needs an Activity as a container")
		}
		val ad = rewardedAd
		if (ad == null) {
			callback?.onAdEvent(-1, 0)
			return
		}
		// One ad is shown once.
		rewardedAd = null
		ad.fullScreenContentCallback = object : FullScreenContentCallback() {
			override fun onAdDismissedFullScreenContent() {
				callback?.onAdEvent(1, null)
			}

			override fun onAdFailedToShowFullScreenContent(error: AdError) {
				Logger.error("Admob Rewarded show error %s", error.code)
				callback?.onAdEvent(-1, error.code)
			}
		}
		ad.show(container, OnUserEarnedRewardListener { callback?.onAdEvent(2, it.amount) })
	}

	override fun destroy2() {
		rewardedAd = null
		context = null
	}

	private fun finishWaiting(error: String?) {
		loading = false
		val callbacks = ArrayList(waiting)
		waiting.clear()
		callbacks.forEach { it(error) }
	}

	internal inner class RewardedLoadCallback : RewardedAdLoadCallback() {
		override fun onAdLoaded(ad: RewardedAd) {
			rewardedAd = ad
			Logger.debug("Admob Rewarded loaded")
			finishWaiting(null)
		}

		override fun onAdFailedToLoad(error: LoadAdError) {
			Logger.error("Admob Rewarded error %s", error.code)
			finishWaiting(error.message)
		}
	}
}
