/*
 * AdSettings backed by billing state, reward state and three values that reset copies from the
 * global app config. Ads are treated as free when the current reward says so, and the SDK counts
 * as off only when a matching purchase is marked purchased. Until reset runs, test mode is false,
 * loadAttempts is 0 and retryLimit is 5.
 */
package app.mirevel

import app.ads.AdSettings
import app.reward.redeem.RewardAdManager
import app.download.provider.AppConfigHolder
import app.billing.BillingManager
import javax.inject.Provider

class AppAdSettings(val iabManager: Provider<BillingManager>, val rewardAdManager: Provider<RewardAdManager>) :
    AdSettings {

    var adsEnabled: Boolean = false
    var firstInterval: Int = 5
    var interval: Int = 0

    override fun isAdFree(): Boolean {
        return rewardAdManager.get().getReward().isAdsFree
    }

    override fun isSdkEnabled(): Boolean {
        val purchase = iabManager.get().purchases.find { it.productId == "com.tiktokio.tiktokdownloader.tiktokvideodownloader.remove_ads" }
        // With no matching purchase, or one not marked purchased, the SDK stays enabled.
        return !(purchase?.purchased ?: false)
    }

    override fun isTestMode(): Boolean {
        return adsEnabled
    }

    override val loadAttempts: Int get() {
        return interval
    }

    override val retryLimit: Int get() {
        return firstInterval
    }

    /**
     * The fields map crosswise: adFeedFirstItem feeds loadAttempts and adFeedRotateNumber feeds
     * retryLimit.
     */
    override fun reset() {
        val config = AppConfigHolder.appConfig
        adsEnabled = config.adFeedBigMedia
        interval = config.adFeedFirstItem
        firstInterval = config.adFeedRotateNumber
    }
}
