/*
 * Holds injected providers for each ad slot and for the settings. Showing an ad is allowed only
 * when a subclass's enabled flag and the SDK flag from settings are both true. Every lateinit
 * provider must be assigned before the concrete methods run, or the first access throws. Exit
 * native ads are preloaded with loadExitAd and displayed later through showExitAd.
 */
package app.ads

import android.app.Activity
import android.content.Context
import app.ads2.AdCacheController
import app.ads2.BannerAds
import app.ads2.InterstitialAds
import app.ads2.AdLoader2 as RewardedAds
import javax.inject.Provider

/**
 * Manages all app ads
 */
abstract class AdManager {
    lateinit var interstitial: Provider<InterstitialAds>
    lateinit var rewarded: Provider<RewardedAds>
    lateinit var banner: Provider<BannerAds>
    lateinit var nativeAd: Provider<AdCacheController>
    lateinit var nativeAdExit: Provider<AdCacheController>
    lateinit var nativeAdBanner: Provider<AdCacheController>
    lateinit var adSettings: Provider<AdSettings>

    open fun onStart(activity: Activity) {}

    open fun onStop(activity: Activity) {}

    abstract fun isEnabled(): Boolean

    /**
     * When checkEnabled is false, only the SDK flag is checked and the subclass's isEnabled result
     * is ignored.
     */
    fun canShowAd(checkEnabled: Boolean = true): Boolean {
        return if (checkEnabled) isEnabled() && adSettings.get().isSdkEnabled() else adSettings.get().isSdkEnabled()
    }

    fun loadExitAd() {
        val nativeAdProvider = nativeAdExit.get()
        // A refresh runs only when the SDK is on and the exit cache reports no ready source, so
        // calling this again while an ad is ready causes no reload.
        if (nativeAdProvider.settings.isSdkEnabled() && !nativeAdProvider.cache.hasReadySource()) {
            nativeAdProvider.refresh()
        }
    }

    fun showExitAd(adView: NativeAdView2): Boolean {
        // Returns false without touching the exit cache when ads are blocked; otherwise it returns
        // whatever tryShow reports.
        if (!canShowAd(true)) return false
        return nativeAdExit.get().tryShow(adView)
    }

    fun showInterstitial(container: Any, placementType: Int) {
        if (!canShowAd(true)) return
        interstitial.get().showInterstitial(container, placementType)
    }

    open fun onAppAttach(context: Context) {}

    abstract fun initialize(context: Context, adAssets: AdSourceConfig)

    abstract fun release()

    abstract fun onResume(activity: Activity)
}
