/*
 * Holds one list of source names for each ad slot, plus the list of enabled sources.
 * AdSourceHandler checks for its own name in these lists, and each list also sets the cache's
 * source order.
 */
package app.ads

class AdSourceConfig(
    enabledAdSources: List<String>,
    bannerAdSources: List<String>,
    interstitialAdSources: List<String>,
    nativeAdSources: List<String>,
    nativeAdBannerSources: List<String>,
    rewardedAdSources: List<String>
) {
    val enabledSources = enabledAdSources
    val bannerSources = bannerAdSources
    val interstitialSources = interstitialAdSources
    val nativeSources = nativeAdSources
    val nativeBannerSources = nativeAdBannerSources
    val rewardedSources = rewardedAdSources
}
