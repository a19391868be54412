/*
 * Builds a new AdController on each get(). Only the string lookup is fetched up front for the
 * constructor. The seven other providers are stored in the controller's fields as providers, so
 * each ad loader and the ad settings are resolved only when the controller reads them.
 */
package api;

import javax.inject.Provider;

import app.mirevel.AdController;
import prefs.StringLookup;

/** Builds the AdController over the ad ids, with its caches and ad settings. */
public final class DownloadRepositoryFactory implements Provider {
    /**
     * Its value is cast to StringLookup, so it must yield one.
     */
    public final Provider assetsProvider;
    public final Provider interstitialProvider;
    public final Provider rewardedProvider;
    public final Provider bannerProvider;
    public final Provider nativeAdProvider;
    public final Provider nativeAdExitProvider;
    public final Provider nativeAdBannerProvider;
    public final Provider adSettingsProvider;

    public DownloadRepositoryFactory(Provider assetsProvider, Provider interstitialProvider, Provider rewardedProvider,
            Provider bannerProvider, Provider nativeAdProvider, Provider nativeAdExitProvider,
            Provider nativeAdBannerProvider, Provider adSettingsProvider) {
        this.assetsProvider = assetsProvider;
        this.interstitialProvider = interstitialProvider;
        this.rewardedProvider = rewardedProvider;
        this.bannerProvider = bannerProvider;
        this.nativeAdProvider = nativeAdProvider;
        this.nativeAdExitProvider = nativeAdExitProvider;
        this.nativeAdBannerProvider = nativeAdBannerProvider;
        this.adSettingsProvider = adSettingsProvider;
    }

    @Override
    public final Object get() {
        AdController controller = new AdController((StringLookup) assetsProvider.get());
        // These fields are assigned after construction, so the AdController constructor cannot
        // read them. All seven are set before the controller is returned.
        controller.interstitial = interstitialProvider;
        controller.rewarded = rewardedProvider;
        controller.banner = bannerProvider;
        controller.nativeAd = nativeAdProvider;
        controller.nativeAdExit = nativeAdExitProvider;
        controller.nativeAdBanner = nativeAdBannerProvider;
        controller.adSettings = adSettingsProvider;
        return controller;
    }
}
