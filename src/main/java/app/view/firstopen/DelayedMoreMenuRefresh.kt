/*
 * Schedules a one-second delayed refresh on the main activity, which may reinitialize ads and
 * always rebuilds the More tab menu, as long as the activity is still alive. When the ad manager
 * allows ads, it resets ad settings and initializes the manager on the IO dispatcher. The sources
 * come from the current local config and a newly constructed AppConfig. Afterwards it releases the
 * manager and reloads the banner. The menu rebuild runs right after the coroutine is launched, so
 * it does not wait for ad initialization to finish.
 */
package app.view.firstopen

import app.ads.AdSourceConfig
import app.download.provider.AppConfigHolder
import app.util.DelayedExecutor
import androidx.lifecycle.lifecycleScope
import com.code.app.view.main.MainActivity
import com.code.app.view.more.MoreTabFragment
import com.code.domain.app.model.AppConfig
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DelayedMoreMenuRefresh(
    @Suppress("CanBePrimaryConstructorProperty")
    private val this_viewLifecycleOwner: MainActivity
) : Function0<Unit> {
    override fun invoke() {
        // The delay is 1000 ms. The liveness check sits inside the delayed block because the
        // activity can be destroyed or finishing by the time it runs.
        DelayedExecutor.runDelayed(1000L) {
            if (!this_viewLifecycleOwner.isDestroyed && !this_viewLifecycleOwner.isFinishing) {
                // canShowAd is called with false. When it returns false, no ad work happens, but
                // the menu below is still rebuilt.
                if (this_viewLifecycleOwner.adManager.get().canShowAd(false)) {
                    this_viewLifecycleOwner.adManager.get().adSettings.get().reset()
                    // lifecycleScope cancels this coroutine when the activity is destroyed. The
                    // code after withContext resumes on the scope's main dispatcher.
                    this_viewLifecycleOwner.lifecycleScope.launch {
                        withContext(Dispatchers.IO) {
                            val remoteConfig = AppConfig()
                            val localConfig = AppConfigHolder.currentConfig

                            // Each of the six AdSourceConfig arguments is built by
                            // MainActivity.resolveAdSources from a local list and the matching
                            // list of the new AppConfig. The order is enabled, banner, fullscreen,
                            // native details, native banner, rewarded.
                            this_viewLifecycleOwner.adManager.get().initialize(
                                this_viewLifecycleOwner,
                                AdSourceConfig(
                                    MainActivity.resolveAdSources(
                                        this_viewLifecycleOwner,
                                        localConfig.enabledAdSources,
                                        remoteConfig.enabledAdSources
                                    ),
                                    MainActivity.resolveAdSources(
                                        this_viewLifecycleOwner,
                                        localConfig.bannerAdSources,
                                        remoteConfig.bannerAdSources
                                    ),
                                    MainActivity.resolveAdSources(
                                        this_viewLifecycleOwner,
                                        localConfig.fullscreenAdSources,
                                        remoteConfig.fullscreenAdSources
                                    ),
                                    MainActivity.resolveAdSources(
                                        this_viewLifecycleOwner,
                                        localConfig.nativeDetailsAdSources,
                                        remoteConfig.nativeDetailsAdSources
                                    ),
                                    MainActivity.resolveAdSources(
                                        this_viewLifecycleOwner,
                                        localConfig.nativeBannerAdSources,
                                        remoteConfig.nativeBannerAdSources
                                    ),
                                    MainActivity.resolveAdSources(
                                        this_viewLifecycleOwner,
                                        localConfig.rewardedAdSources,
                                        remoteConfig.rewardedAdSources
                                    )
                                )
                            )
                        }
                        // This runs only after initialize has returned on IO. The banner reload is
                        // skipped when the activity has no bannerAdView.
                        this_viewLifecycleOwner.adManager.get().release()
                        val bannerAdView = this_viewLifecycleOwner.bannerAdView
                        if (bannerAdView != null) bannerAdView.loadAd(this_viewLifecycleOwner.adManager.get())
                    }
                }

                // The as? cast gives null for a missing fragment or a fragment of another type,
                // and in that case the rebuild is skipped.
                val moreTabFragment = (this_viewLifecycleOwner.supportFragmentManager
                    .findFragmentById(R.id.moreMenus) as? MoreTabFragment)
                moreTabFragment?.buildMenuItems()
            }
        }
        return
    }
}
