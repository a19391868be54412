package app.mirevel

import android.content.Context
import app.ads.AdSettings
import app.ads.AdSourceConfig
import app.ads2.AdCacheController
import app.ads2.AdLoader2
import app.ads2.BannerAds
import app.ads2.InterstitialAds
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.MobileAds
import javax.inject.Provider
import mapping.AdTypeMapper
import prefs.StringLookup

/** Ad switches of a test: the remove-ads purchase and the reward window are set by the test itself. */
class TestAdSettings : AdSettings {
    var sdkEnabled = true
    var adFree = false
    override val retryLimit = 4
    override val loadAttempts = 2
    override fun isAdFree() = adFree
    override fun reset() {}
    override fun isTestMode() = true
    override fun isSdkEnabled() = sdkEnabled
}

/** The ad ids of the asset map: "<source>_app_id" and "<source>_<type>_id" for each source and type. */
val adAssets = HashMap<String, String>().apply {
    for (source in listOf("admob", "applovin")) {
        put("${source}_app_id", "$source-app")
        for (type in 1..8) put("${source}_${AdTypeMapper.name(type).lowercase()}_id", "$source-unit-$type")
    }
}

val bothSources = listOf("admob", "applovin")

fun adConfig(banner: List<String> = bothSources, native: List<String> = bothSources) =
    AdSourceConfig(bothSources, banner, bothSources, native, bothSources, bothSources)

/**
 * AdController as the app's graph builds it: one cache of each kind and one AdSettings, handed on by
 * providers that always give the same object.
 */
fun adController(settings: AdSettings = TestAdSettings()): AdController {
    MobileAds.failLoads = false
    AppLovinSdk.failLoads = false
    val controller = AdController(object : StringLookup {
        override fun getString(key: String) = adAssets[key]
        override fun getAssetMap() = HashMap(adAssets)
    })
    fun <T> single(value: T) = Provider { value }
    controller.adSettings = single(settings)
    controller.interstitial = single(InterstitialAds(settings))
    controller.rewarded = single(AdLoader2(settings))
    controller.banner = single(BannerAds(settings))
    controller.nativeAd = single(AdCacheController(settings))
    controller.nativeAdExit = single(AdCacheController(settings))
    controller.nativeAdBanner = single(AdCacheController(settings))
    return controller
}

fun initializedController(context: Context, settings: AdSettings = TestAdSettings()) =
    adController(settings).apply { initialize(context, adConfig()) }
