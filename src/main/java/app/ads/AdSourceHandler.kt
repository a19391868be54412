/*
 * Base class for one ad network. load initializes the network once. It then gives the cache of
 * each placement whose source list names this handler a new loader. Each registration also passes
 * that list to the cache as its source order. Errors are logged and swallowed per placement, so
 * one failing placement does not stop the others.
 */
package app.ads

import android.content.Context
import logging.Logger

abstract class AdSourceHandler {
    /**
     * Set after the first enabled load attempt. A later load therefore skips initialize and only
     * creates ads again.
     */
    var loaded = false

    abstract val name: String

    open fun supportsFullScreen(): Boolean {
        return false
    }

    abstract fun initialize(context: Context, adIds: HashMap<String, String>)

    abstract fun createBannerAd(context: Context, request: AdRequestInfo, request2: AdRequestInfo?): AdLoader2

    abstract fun createInterstitialAd2(context: Context, request: AdRequestInfo): AdLoader2

    abstract fun createNativeAd2(context: Context, request: AdRequestInfo): AdLoader2

    abstract fun createNativeBannerAd(context: Context, request: AdRequestInfo): AdLoader2

    abstract fun createRewardedAd(context: Context, request: AdRequestInfo): AdLoader2

    fun load(
        context: Context,
        settings: AdSettings,
        adAssets: HashMap<String, String>,
        sourceConfig: AdSourceConfig,
        adManager: AdManager
    ) {
        try {
            // Nothing happens unless the SDK is on and this handler's name is in the enabled
            // sources.
            if (settings.isSdkEnabled() && sourceConfig.enabledSources.contains(name)) {
                try {
                    if (!loaded) {
                        initialize(context, adAssets)
                    }
                    createAds(context, sourceConfig, adAssets, adManager)
                } catch (e: Throwable) {
                    Logger.d(e)
                }
                // This is reached even when initialize or createAds threw, because that inner
                // catch swallows the error.
                loaded = true
            }
        } catch (e: Throwable) {
            Logger.d(e)
        }
    }

    // Placement types: 1 banner, 2 interstitial, 3 native, 4 native banner, 5 native exit, 6 rewarded, 7 second banner
    fun createAds(
        context: Context,
        adAssets: AdSourceConfig,
        adIds: HashMap<String, String>,
        adManager: AdManager
    ) {
        // Ad-free mode blocks every placement except rewarded.
        val adFree = adManager.adSettings.get().isAdFree()
        if (adAssets.rewardedSources.contains(name)) {
            try {
                adManager.rewarded.get().cache.addLoader(createRewardedAd(context, AdRequest2(context, adIds, name, 6)))
                // Each loader equals any earlier loader built for the same source and type,
                // because AdLoader2 compares by request.
                adManager.rewarded.get().cache.setSourceOrder(adAssets.rewardedSources)
            } catch (e: Throwable) {
                Logger.d(e)
            }
        }
        if (!adFree && adAssets.interstitialSources.contains(name)) {
            try {
                adManager.interstitial.get().cache.addLoader(createInterstitialAd2(context, AdRequest2(context, adIds, name, 2)))
                adManager.interstitial.get().cache.setSourceOrder(adAssets.interstitialSources)
            } catch (e: Throwable) {
                Logger.d(e)
            }
        }
        if (!adFree && adAssets.bannerSources.contains(name)) {
            try {
                adManager.banner.get().cache.addLoader(
                    createBannerAd(
                        context,
                        AdRequest2(context, adIds, name, 1),
                        if (supportsFullScreen()) AdRequest2(context, adIds, name, 7) else null
                    )
                )
                adManager.banner.get().cache.setSourceOrder(adAssets.bannerSources)
            } catch (e: Throwable) {
                Logger.d(e)
            }
        }
        if (!adFree && adAssets.nativeSources.contains(name)) {
            try {
                adManager.nativeAd.get().cache.addLoader(createNativeAd2(context, AdRequest2(context, adIds, name, 3)))
                adManager.nativeAd.get().cache.setSourceOrder(adAssets.nativeSources)
            } catch (e: Throwable) {
                Logger.d(e)
            }
            // Each native source registers two loaders, types 3 and 5. Both use the native source
            // list, one for the regular native cache and one for the exit cache.
            try {
                adManager.nativeAdExit.get().cache.addLoader(createNativeAd2(context, AdRequest2(context, adIds, name, 5)))
                adManager.nativeAdExit.get().cache.setSourceOrder(adAssets.nativeSources)
            } catch (e: Throwable) {
                Logger.d(e)
            }
        }
        if (!adFree && adAssets.nativeBannerSources.contains(name)) {
            try {
                adManager.nativeAdBanner.get().cache.addLoader(createNativeBannerAd(context, AdRequest2(context, adIds, name, 4)))
                adManager.nativeAdBanner.get().cache.setSourceOrder(adAssets.nativeBannerSources)
            } catch (e: Throwable) {
                Logger.d(e)
            }
        }
    }
}
