/*
 * Registers a handler named "admob" that starts the Mobile Ads SDK and builds one loader per ad
 * format. initialize sets the request configuration and then starts the SDK. Each create method
 * returns a new loader around the given request info. Native and native-banner requests share
 * NativeAdProvider, and the rewarded format maps to AdmobRewardedAd.
 */
package app.admob

import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import app.ads.AdLoader2
import app.ads.AdRequestInfo
import app.ads.AdSourceHandler

class AdmobProvider : AdSourceHandler() {
	override val name: String get() {
		return "admob"
	}

	override fun initialize(context: Context, assets: HashMap<String, String>) {
		val list: MutableList<String> = ArrayList()
		list.add("B3EEABB8EE11C2BE770B684D95219ECB")
		list.add("F286B7DBC2D6F536AF8201BE77F3CA4A")
		list.add("65B348A79A73FAB64273B79B2F0BB003")
		list.add("ECD1ED43EDB95BAC38C4CE839DD1E276")
		list.add("A20C22DBDA60EB2FAC27AB1195D100A9")
		list.add("DC06526F8F0D867CA03EEC634FA00FB7")
		// The fixed device ids are marked as test devices for every ad request made after this
		// configuration is applied.
		val configuration: RequestConfiguration = RequestConfiguration.Builder()
			.setTestDeviceIds(list)
			.build()
		// The configuration is applied before the SDK starts, so it is in place for the first
		// request.
		MobileAds.setRequestConfiguration(configuration)
		MobileAds.initialize(context)
	}

	override fun createBannerAd(
		context: Context,
		factory: AdRequestInfo,
		smartFactory: AdRequestInfo?,
	): AdLoader2 {
		// Only factory is passed on; smartFactory has no effect on the banner built here.
		return BannerAd(context, factory)
	}

	override fun createNativeAd2(context: Context, factory: AdRequestInfo): AdLoader2 {
		return NativeAdProvider(context, factory)
	}

	override fun createInterstitialAd2(context: Context, factory: AdRequestInfo): AdLoader2 {
		return InterstitialAdProvider(context, factory)
	}

	override fun createNativeBannerAd(context: Context, factory: AdRequestInfo): AdLoader2 {
		return NativeAdProvider(context, factory)
	}

	override fun createRewardedAd(context: Context, factory: AdRequestInfo): AdLoader2 {
		return AdmobRewardedAd(context, factory)
	}
}
