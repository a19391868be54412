/*
 * Plugs AppLovin MAX into the ad layer as an AdSourceHandler: initialize configures and starts the
 * shared SDK, and each create method wraps one AdRequestInfo in a loader for its format. Both
 * native formats share NativeAdAdapter.
 */
package app.ads.applovin

import android.content.Context
import app.ads.AdLoader2
import app.ads.AdRequestInfo
import app.ads.AdSourceHandler
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk
import java.util.HashMap

class AppLovinAdapter : AdSourceHandler() {
    override fun initialize(context: Context, adMap: HashMap<String, String>) {


        // Mediation provider and logging are set on the instance before initializeSdk, so they
        // apply once initialization starts; completion goes to the listener held by HLSFetch.
        val sdk = AppLovinSdk.getInstance(context)

        sdk.setMediationProvider(AppLovinMediationProvider.MAX)

        sdk.settings.setVerboseLogging(false)

        AppLovinSdk.initializeSdk(context, HLSFetch.sdkInitializedListener)
    }

    override val name: String get() {
        return "applovin"
    }

    override fun createBannerAd(context: Context, adUnit: AdRequestInfo, mrec: AdRequestInfo?): AdLoader2 {
        // BannerAdAdapter takes the optional MREC unit before the banner unit, so the two
        // arguments swap places here.
        return BannerAdAdapter(context, mrec, adUnit)
    }

    override fun createInterstitialAd2(context: Context, adUnit: AdRequestInfo): AdLoader2 {
        return InterstitialAdAdapter(context, adUnit)
    }

    override fun createNativeBannerAd(context: Context, adUnit: AdRequestInfo): AdLoader2 {
        return NativeAdAdapter(context, adUnit)
    }

    override fun createNativeAd2(context: Context, adUnit: AdRequestInfo): AdLoader2 {
        return NativeAdAdapter(context, adUnit)
    }

    override fun createRewardedAd(context: Context, adUnit: AdRequestInfo): AdLoader2 {
        return AppLovinRewardedAdapter(context, adUnit)
    }

    override fun supportsFullScreen(): Boolean {
        return true
    }
}
