/*
 * Manages ad providers for an AdManager. initialize builds an AdMob provider, an AppLovin provider
 * or both, depending on the sources a config enables. onResume resets their loaded flags, clears
 * the caches of every configured format and drops the providers, while release reloads those
 * caches. The stored config is state shared by these calls and decides which formats the later two
 * touch. Until initialize stores a config, every source list is empty and neither call changes any
 * cache.
 */
package app.mirevel

import android.app.Activity
import android.content.Context
import app.ads.AdManager
import app.ads.AdSourceConfig
import app.ads.applovin.AppLovinAdapter
import app.admob.AdmobProvider
import prefs.StringLookup

class AdController(val assets: StringLookup) : AdManager() {

    var interstitialAd: AdmobProvider? = null
    var applovinAd: AppLovinAdapter? = null
    var adConfig = AdSourceConfig(emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList())
    var adsLoaded = false

    override fun initialize(context: Context, config: AdSourceConfig) {
        // Returning here skips storing the config, so adConfig and adsLoaded keep whatever values
        // they already had.
        if (!adSettings.get().isSdkEnabled()) return
        adConfig = config
        val urlArgs = assets.getAssetMap()
        // Both sources may be enabled at once; AdMob is given the application context and AppLovin
        // the context as passed, and each gets this manager as its listener argument.
        if (config.enabledSources.contains("admob")) {
            val admob = AdmobProvider()
            interstitialAd = admob
            admob.load(context.applicationContext, adSettings.get(), urlArgs, config, this)
        }
        if (config.enabledSources.contains("applovin")) {
            val applovin = AppLovinAdapter()
            applovinAd = applovin
            applovin.load(context, adSettings.get(), urlArgs, config, this)
        }
        // Set even when neither source is listed, so isEnabled reports that initialize got past
        // the SDK check, not that any provider exists.
        adsLoaded = true
    }

    override fun isEnabled(): Boolean = adsLoaded

    override fun onResume(activity: Activity) {
        interstitialAd?.loaded = false
        applovinAd?.loaded = false
        val config = adConfig
        if (config.interstitialSources.isNotEmpty()) {
            interstitial.get().cache.clear()
        }
        if (config.rewardedSources.isNotEmpty()) {
            rewarded.get().cache.clear()
        }
        if (config.bannerSources.isNotEmpty()) {
            banner.get().cache.clear()
        }
        if (config.nativeSources.isNotEmpty()) {
            nativeAd.get().reset()
            nativeAdExit.get().reset()
        }
        if (config.nativeBannerSources.isNotEmpty()) {
            nativeAdBanner.get().reset()
        }
        // Dropping the providers and clearing adsLoaded means isEnabled stays false until
        // initialize runs again.
        interstitialAd = null
        applovinAd = null
        adsLoaded = false
    }

    override fun onStart(activity: Activity) {}

    override fun onStop(activity: Activity) {}

    /**
     * Cached formats reload only when they have sources and their own settings still allow the
     * SDK; the native formats refresh without that check.
     */
    override fun release() {
        val config = adConfig
        if (config.interstitialSources.isNotEmpty()) {
            val ad = interstitial.get()
            if (ad.settings.isSdkEnabled()) {
                ad.cache.load(ad.settings)
            }
        }
        if (config.rewardedSources.isNotEmpty()) {
            val ad = rewarded.get()
            if (ad.settings.isSdkEnabled()) {
                ad.cache.load(ad.settings)
            }
        }
        if (config.bannerSources.isNotEmpty()) {
            val ad = banner.get()
            if (ad.settings.isSdkEnabled()) {
                ad.cache.load(ad.settings)
            }
        }
        if (config.nativeSources.isNotEmpty()) {
            nativeAd.get().refresh()
            nativeAdExit.get().refresh()
        }
        if (config.nativeBannerSources.isNotEmpty()) {
            nativeAdBanner.get().refresh()
        }
    }

    override fun onAppAttach(context: Context) {}

}
