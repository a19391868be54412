/*
 * Keeps a queue of native ads and binds them into NativeAdView2 containers. The AdLoader sends its
 * results to an AdLoadListener built with this provider. show requests only as many ads as the
 * cache lacks, and it is throttled. load takes the oldest queued ad, fills the container's asset
 * views and registers them with the NativeAdView. It asks for more ads once the queue runs dry. A
 * bound ad is destroyed when its view detaches, while destroy2 destroys the ads still waiting in
 * the queue.
 */
package app.admob

import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.AdChoicesView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import app.ads.AdCallback
import app.ads.AdRequest2
import app.ads.AdRequestInfo
import app.ads.NativeAdView2
import app.ads.SimpleAdLoader
import app.codec.AdLoadListener
import mapping.AdTypeMapper
import logging.Logger
import java.util.LinkedList

class NativeAdProvider(private val context: Context, val factory: AdRequestInfo) :
	SimpleAdLoader() {
	/**
	 * A FIFO queue: poll returns the oldest ad, or null when the queue is empty.
	 */
	val ads = LinkedList<NativeAd>()
	/**
	 * Time of the last request in milliseconds. It starts at 0, so the first call to show always
	 * passes the time check.
	 */
	private var lastRequestTime: Long = 0
	private var destroyed = false
	private val loader: AdLoader

	init {
		destroyed = false
		// Construction throws if factory is not an AdRequest2 or its adId is null. Load failures
		// are only logged.
		loader =
			AdLoader.Builder(context, (factory as AdRequest2).adId!!)
				.forNativeAd(AdLoadListener(this, 1))
				.withAdListener(object : AdListener() {
					override fun onAdFailedToLoad(error: LoadAdError) {
						Logger.error(
							"Admob Native Ad ${
							AdTypeMapper.name(factory.placementType)
							} fail to load ${error.code}"
						)
					}
				})
				.build()
	}

	override fun destroy2() {
		destroyed = true
		// Only queued ads are destroyed here. Ads already bound are destroyed by
		// NativeAdAttachListener.
		for (ad in ads) {
			ad.destroy()
		}
		ads.clear()
	}

	override fun show() {
		// While a batch is still loading, no second request is made.
		if (loader.isLoading) {
			return
		}
		// Request only what the cache lacks, at most once every 3 seconds
		val maxCache = factory.maxCache
		// For example, with maxCache 3 and 1 ad queued, 2 more are requested. With 3 or more
		// queued, the amount is 0 or less and nothing is requested.
		val requestAmount = maxCache - ads.size
		if (System.currentTimeMillis() - lastRequestTime >= 3000 && requestAmount > 0) {
			lastRequestTime = System.currentTimeMillis()
			val adRequest = AdRequest.Builder().build()
			loader.loadAds(adRequest, requestAmount)
		}
	}

	override fun load(container: Any, loadListener: AdCallback?, config: Map<String, Any?>?) {
		if (container !is NativeAdView2) {
			throw IllegalArgumentException("Native ad requires a NativeAdDisplay container")
		}
		// The layout is bound before the queue is checked, so an empty container still gets its
		// layout.
		container.bindAd(factory, getLayoutResId(factory, container.hasMedia()))
		val nativeAd = ads.poll()
		// Taking the last ad triggers a refill, except for placement type 5.
		if (ads.size == 0 && factory.placementType != 5) {
			show()
		}
		// With no ad available, the container is left unclickable and empty.
		if (nativeAd == null) {
			container.setClickable(false)
			return
		}
		val adView = container.getAdView() as NativeAdView
		val mediaView = container.getMediaView()
		if (mediaView != null) {
			adView.setMediaView(mediaView as MediaView)
		}
		val headlineView = container.getTitleView()
		if (headlineView != null) {
			headlineView.text = nativeAd.headline
			adView.headlineView = headlineView
		}
		val advertiserView = container.getAdvertiserView()
		if (advertiserView != null) {
			advertiserView.text = nativeAd.body
			adView.bodyView = advertiserView
		}
		// The view returned by getHeadlineView is used as the icon view. It is hidden when the ad
		// has no icon.
		val iconView = container.getHeadlineView()
		if (iconView != null) {
			if (nativeAd.icon != null) {
				iconView.visibility = View.VISIBLE
				val icon = nativeAd.icon
				if (icon != null) {
					val drawable = icon.drawable
					if (drawable != null) {
						container.setIcon(drawable)
					}
				}
				adView.iconView = iconView
			} else {
				iconView.visibility = View.GONE
			}
		}
		val ctaView = container.getCallToActionButton()
		if (ctaView != null) {
			ctaView.text = nativeAd.callToAction
			adView.callToActionView = ctaView
		}
		val bodyView = container.getBodyView()
		if (bodyView != null) {
			// The cast throws ClassCastException if the returned view is not an AdChoicesView.
			adView.adChoicesView = bodyView as AdChoicesView
		}
		val socialContextView = container.getSocialContextView()
		if (socialContextView != null) {
			// Price and rating together use the combined label, then price alone, then rating
			// alone. With neither, the advertiser name is shown.
			val text: String? = if (nativeAd.price != null && nativeAd.starRating != null) {
				context.getString(R.string.price_and_rating_label, nativeAd.price, nativeAd.starRating)
			} else if (nativeAd.price != null) {
				nativeAd.price
			} else if (nativeAd.starRating != null) {
				context.getString(R.string.rating_label, nativeAd.starRating)
			} else {
				nativeAd.advertiser
			}
			socialContextView.text = text
			adView.starRatingView = socialContextView
		}
		// The ad is assigned only after all asset views are registered.
		adView.nativeAd = nativeAd
		// The listener on this view destroys the bound ad once the view leaves the window.
		container.getIconView()
			.addOnAttachStateChangeListener(NativeAdAttachListener(nativeAd))
		// The container becomes clickable only after an ad has been bound.
		container.setClickable(true)
	}

	override fun getRequest(): AdRequestInfo {
		return factory
	}

	override fun isLoaded(): Boolean {
		return ads.size > 0
	}

	// Picks the ad layout for the placement type
	private fun getLayoutResId(adID: AdRequestInfo, useContainerMedia: Boolean): Int {
		// Ordinal 2 picks the standard native layout and 4 picks the big one. Every other ordinal
		// picks a banner layout, using the big-media variant when the container has media.
		val type = AdTypeMapper.ordinal(adID.placementType).toInt()
		return if (type != 2) {
			if (type != 4) {
				if (useContainerMedia) {
					R.layout.layout_admob_native_banner_big_media_ad_view
				} else {
					R.layout.layout_admob_native_banner_ad_view
				}
			} else {
				R.layout.layout_admob_native_ad_big_view
			}
		} else {
			R.layout.layout_admob_native_ad_view
		}
	}

	private class NativeAdAttachListener(var nativeAd: NativeAd?) :
		View.OnAttachStateChangeListener {
		override fun onViewAttachedToWindow(v: View) {}
		/**
		 * Runs once per bound ad: it unregisters itself, destroys the ad and drops the reference.
		 */
		override fun onViewDetachedFromWindow(v: View) {
			v?.removeOnAttachStateChangeListener(this)
			if (nativeAd != null) {
				nativeAd!!.destroy()
			}
			nativeAd = null
		}
	}
}
