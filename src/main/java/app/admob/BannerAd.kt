/*
 * Loads a banner into an AdView2 container in a single call to load. load picks a size from the
 * config map, creates an AdView with the request id, and starts the request. BannerAdListener adds
 * the view to the container only when the load succeeds. BannerDestroyer frees the AdView when it
 * leaves the window. show and destroy2 do nothing, and isLoaded always returns true, so callers
 * can call load right away.
 */
package app.admob

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import app.ads.AdCallback
import app.ads.AdLoader2
import app.ads.AdRequestInfo
import app.ads.AdView2
import logging.Logger

class BannerAd(context: Context, val factory: AdRequestInfo) : AdLoader2() {
	/**
	 * Holds the application context, so the AdView built in load does not keep a reference to the
	 * caller's activity.
	 */
	var context: Context

	init {
		this.context = context.applicationContext
	}

	override fun load(adContainer: Any, loadListener: AdCallback?, config: Map<String, Any?>?) {
		if (adContainer !is AdView2) {
			throw IllegalArgumentException("Native ad requires a BannerAdDisplay container")
		}
		// The container's own width is read below to size the adaptive banner.
		val view = adContainer as View
		val adView = AdView(context)
		val isMrec = config?.get("use_mrec") as? Boolean ?: false
		val isAutoSize = config?.get("auto_size") as? Boolean ?: false
		// use_mrec wins over auto_size: with both set to true, the size is MEDIUM_RECTANGLE.
		// Missing or non-Boolean values count as false.
		val adSize = if (isMrec || isAutoSize) {
			if (isMrec) {
				AdSize.MEDIUM_RECTANGLE
			} else {
				AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT)
			}
		} else {
			val displayMetrics = context.resources.displayMetrics
			val density = displayMetrics.density
			// Fall back to the screen width while the container is not laid out yet
			var adWidthPixels: Float = view.width.toFloat()
			if (adWidthPixels == 0f) {
				adWidthPixels = displayMetrics.widthPixels.toFloat()
			}
			// The width is converted to dp. For example, 1080 px at density 2.625 gives 411 dp for
			// the anchored adaptive size.
			val adWidth = (adWidthPixels / density).toInt()
			AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
		}
		adView.setAdSize(adSize)
		adView.adUnitId = getRequest().id
		adView.adListener = BannerAdListener(adContainer, loadListener, adView)
		// The listener sits on the AdView itself, so removing the banner from the window destroys
		// it.
		adView.addOnAttachStateChangeListener(BannerDestroyer(adView))
		val adRequest = AdRequest.Builder().build()
		adView.loadAd(adRequest)
	}

	override fun isLoaded(): Boolean {
		return true
	}

	class BannerAdListener(
		private var display: AdView2?,
		private var callback: AdCallback?, private var adView: AdView?,
	) : AdListener() {
		/**
		 * The success event (0, 0) is sent before the view is added to the container. All three
		 * references are then cleared, so any later callback does nothing and the objects can be
		 * collected.
		 */
		override fun onAdLoaded() {
			callback?.onAdEvent(0, 0)
			if (display != null && adView != null) {
				display!!.addView(adView!!, null as ViewGroup.LayoutParams?)
				display!!.setAdVisible(true)
			}
			Logger.debug("Admob Banner loaded")
			display = null
			callback = null
			adView = null
		}

		override fun onAdFailedToLoad(error: LoadAdError) {
			Logger.error("Admob Banner ad error %s", error.code)
			// A failure is reported as event -1, with the SDK error code as the second value.
			callback?.onAdEvent(-1, error.code)
			adView?.destroy()
			display = null
			callback = null
			adView = null
		}

		override fun onAdClosed() {
		}

		override fun onAdOpened() {
		}
	}

	class BannerDestroyer(private var adView: AdView?) :
		View.OnAttachStateChangeListener {
		override fun onViewAttachedToWindow(v: View) {}
		/**
		 * Destroys the stored AdView, then the detached view if it is an AdView. It also empties
		 * the parent, so the container loses all of its children, not just the banner.
		 */
		override fun onViewDetachedFromWindow(v: View) {
			if (adView != null) {
				adView!!.adListener = null
				adView?.destroy()
				adView = null
			}
			if (v != null) {
				v.removeOnAttachStateChangeListener(this)
				if (v is AdView) {
					v.adListener = null
					v.destroy()
				}
				(v.parent as? ViewGroup)?.removeAllViews()
			}
		}

	}

	public override fun show() {
	}

	public override fun destroy2() {
	}

	public override fun getRequest(): AdRequestInfo {
		return factory
	}


}
