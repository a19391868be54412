/*
 * Fetches and displays interstitials. The roles are reversed from their names: show requests a new
 * ad, and load displays the cached one. InterstitialLoadCallback stores a fetched ad in
 * interstitialAd. FullScreenCallback clears it when the ad appears and fetches the next one after
 * it is dismissed or fails to show, so one ad at a time stays ready. destroy2 drops both the ad
 * and the context, and after that show requests nothing.
 */
package app.admob

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import app.ads.AdCallback
import app.ads.AdLoader2
import app.ads.AdRequest2
import app.ads.AdRequestInfo
import logging.Logger

class InterstitialAdProvider(context: Context, val factory: AdRequestInfo) :
	AdLoader2() {
	var interstitialAd: InterstitialAd? = null
	var context: Context?
	private var placementId: String
	init {
		this.context = context.applicationContext
		// Construction throws if factory is not an AdRequest2 or if its adId is null.
		this.placementId = (factory as AdRequest2).adId!!
	}

	public override fun destroy2() {
		interstitialAd = null
		context = null
	}

	override fun show() {
		if (context != null) {
			val adRequest = AdRequest.Builder().build()
			// Starts an asynchronous fetch. isLoaded stays false until onAdLoaded stores the
			// result.
			InterstitialAd.load(context!!, placementId, adRequest, InterstitialLoadCallback())
		}
	}

	override fun load(adContainer: Any, loadListener: AdCallback?, config: Map<String, Any?>?) {
		if (adContainer !is Activity) {
			throw IllegalArgumentException("Admob Interestitial need an Activity as a container")
		}
		// When no ad is cached, the call does nothing: nothing is displayed and loadListener is
		// not called.
		if (interstitialAd == null) {
			return
		}
		// The callback is attached before display so that showing, dismissal and failure all
		// update this provider.
		interstitialAd!!.fullScreenContentCallback = FullScreenCallback()
		interstitialAd?.show(adContainer)
	}


	override fun getRequest(): AdRequestInfo {
		return factory
	}

	override fun isLoaded(): Boolean {
		return interstitialAd != null
	}

	internal inner class InterstitialLoadCallback : InterstitialAdLoadCallback() {
		override fun onAdLoaded(ad: InterstitialAd) {
			interstitialAd = ad
			Logger.debug("Admob Inter loaded")
		}

		override fun onAdFailedToLoad(error: LoadAdError) {
			Logger.error("Admob Inter error %s", error.code)
			interstitialAd = null
		}
	}

	internal inner class FullScreenCallback : FullScreenContentCallback() {
		override fun onAdShowedFullScreenContent() {
			// Clearing the ad once it appears means isLoaded is false, and the same ad cannot be
			// displayed twice.
			interstitialAd = null
		}

		// Load the next ad once the current one is closed
		override fun onAdDismissedFullScreenContent() {
			show()
		}

		override fun onAdFailedToShowFullScreenContent(error: AdError) {
			Logger.error("Admob Inter show error %s", error.code)
			interstitialAd = null
			// A failed display drops the ad and requests a replacement at once.
			show()
		}
	}
}
