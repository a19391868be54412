/*
 * Drives the ad controller under Robolectric, using switches on MobileAds and AppLovinSdk that
 * make loads fail. It checks which loaders initialize builds for each slot and in what order, and
 * how release preloads and onResume clears the caches. It also covers how banner, native, exit,
 * interstitial and rewarded ads are loaded and shown. Loads finish only when the main looper runs,
 * so each test idles it after starting a load and before asserting. The failLoads switches are
 * static and are reset after every test.
 */
package app.mirevel

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import app.ads.slot.AdBinder
import app.ads.slot.NativeAdView2
import app.ads2.AdLoader2
import app.reward.redeem.RewardEarnedListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.MobileAds
import com.quatera.lib.DefaultBannerAdDisplayView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdControllerTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Runs every task queued on the main looper, which is where the loads in these tests complete.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun loadsAnswer() {
        // The switches are global, so a test that turns one on must not leave it on for the next.
        MobileAds.failLoads = false
        AppLovinSdk.failLoads = false
    }

    @Test
    fun initializeStartsTheSdksAndBuildsOneLoaderPerSourceAndPlacementInTheConfiguredOrder() {
        val controller = adController()
        // The banner sources follow the list given here. The native exit slot, given no list,
        // comes out as admob then applovin.
        controller.initialize(context, adConfig(banner = listOf("applovin", "admob")))

        assertTrue(controller.isEnabled())
        assertEquals(6, MobileAds.getRequestConfiguration().testDeviceIds.size)
        assertEquals("max", AppLovinSdk.getInstance(context).mediationProvider)
        assertEquals(listOf("applovin", "admob"), controller.banner.get().cache.sources.map { it!!.getRequest().sourceName })
        assertEquals(listOf("admob", "applovin"), controller.nativeAdExit.get().cache.sources.map { it!!.getRequest().sourceName })
        assertEquals(5, controller.nativeAdExit.get().cache.sources.first()!!.getRequest().placementType)
    }

    @Test
    fun adFreeUsersGetRewardedLoadersOnly() {
        // With adFree set, only the rewarded cache gets loaders (two), and every other slot stays
        // empty.
        val controller = adController(TestAdSettings().apply { adFree = true })
        controller.initialize(context, adConfig())

        assertEquals(2, controller.rewarded.get().cache.sources.size)
        assertTrue(controller.interstitial.get().cache.sources.isEmpty())
        assertTrue(controller.banner.get().cache.sources.isEmpty())
        assertTrue(controller.nativeAd.get().cache.sources.isEmpty())
    }

    @Test
    fun releasePreloadsEveryCache() {
        val controller = initializedController(context)
        // initialize alone leaves the native cache with nothing ready. release starts the loads,
        // and they complete once the looper is idled.
        assertFalse(controller.nativeAd.get().cache.hasReadySource())

        controller.release()
        idle()

        for (cache in listOf(controller.interstitial.get().cache, controller.rewarded.get().cache, controller.nativeAd.get().cache,
                controller.nativeAdExit.get().cache, controller.nativeAdBanner.get().cache)) {
            assertTrue(cache.sources.all { it!!.isLoaded() })
        }
    }

    @Test
    fun onResumeClearsEveryCacheAndTurnsAdsOff() {
        val controller = initializedController(context)

        controller.onResume(Robolectric.buildActivity(Activity::class.java).get())

        assertFalse(controller.isEnabled())
        assertTrue(controller.banner.get().cache.sources.isEmpty())
        assertTrue(controller.rewarded.get().cache.sources.isEmpty())
        assertTrue(controller.nativeAdExit.get().cache.sources.isEmpty())
    }

    @Test
    fun canShowAdNeedsTheStackUpAndTheSdkSwitchOn() {
        val settings = TestAdSettings()
        val controller = adController(settings)
        // Before initialize, the default canShowAd() is false while canShowAd(false) is true, so
        // the argument decides whether initialization is required. Turning sdkEnabled off blocks
        // both forms.
        assertFalse(controller.canShowAd())
        assertTrue(controller.canShowAd(false))

        controller.initialize(context, adConfig())
        assertTrue(controller.canShowAd())

        settings.sdkEnabled = false
        assertFalse(controller.canShowAd())
        assertFalse(controller.canShowAd(false))
    }

    @Test
    fun exitAdIsPreloadedThenShownInItsSlot() {
        val controller = initializedController(context)
        val container = FrameLayout(context)
        // The slot wraps the container. Showing the exit ad makes the container visible and fills
        // the slot's title and call-to-action views.
        val slot = NativeAdView2(container, null)

        controller.loadExitAd()
        idle()
        assertTrue(controller.showExitAd(slot))

        assertEquals(View.VISIBLE, container.visibility)
        assertEquals("Ad", slot.getTitleView()!!.text)
        assertEquals("Open", slot.getCallToActionButton()!!.text)
    }

    @Test
    fun interstitialShowsTheFirstLoadedSource() {
        val controller = initializedController(context)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        controller.release()
        idle()
        val admob = controller.interstitial.get().cache.sources.first()!!
        assertTrue(admob.isLoaded())

        // With frequency 1 every call shows.
        controller.interstitial.get().showInterstitial(activity, 1)

        // Showing uses up the ad, so the source that was shown no longer reports loaded.
        assertFalse(admob.isLoaded())
    }

    @Test
    fun bannerFallsBackToTheNextSourceWhenALoadFails() {
        val controller = initializedController(context)
        val container = DefaultBannerAdDisplayView(context, null)
        // With admob loads failing, the banner falls through to the next source, and the
        // container's first child becomes a MaxAdView.
        MobileAds.failLoads = true

        container.loadAd(controller)
        idle()

        assertTrue(container.getChildAt(0) is MaxAdView)
        assertEquals(View.VISIBLE, container.visibility)
    }

    @Test
    fun nativeCacheFillsASlotUntilItIsReset() {
        val controller = initializedController(context)
        val cache = controller.nativeAd.get()
        val slot = NativeAdView2(FrameLayout(context), null)

        // refresh starts a load, so a slot can be filled after idle. reset drops the loaded ad, so
        // a later tryShow returns false.
        cache.refresh()
        idle()
        assertTrue(cache.tryShow(slot))
        assertEquals("Ad", slot.getTitleView()!!.text)

        cache.reset()
        assertFalse(cache.tryShow(slot))
    }

    @Test
    fun inFeedPlacementValuesComeFromTheSettings() {
        val binder = AdBinder(initializedController(context))

        assertEquals(2, binder.mediaWidth)
        assertEquals(4, binder.mediaHeight)
        assertTrue(binder.hasVideo)
    }

    @Test
    fun rewardedAdIsAwaitedShownAndItsRewardHandedOn() {
        val controller = initializedController(context)
        val rewarded = controller.rewarded.get()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var loaded = false
        val rewards = ArrayList<String>()

        assertFalse(rewarded.isReady())
        // The callback runs only after the looper is idled, and isReady turns true at the same
        // time.
        rewarded.load { loaded = true }
        idle()
        assertTrue(loaded)
        assertTrue(rewarded.isReady())

        // resetAndSelect picks a loader from the cache for the rewarded settings. That loader is
        // loaded directly with a listener that records each reward as name and amount, and one
        // reward of 1 from admob is expected.
        val loader = rewarded.cache.resetAndSelect(rewarded.settings)!!
        loader.load(activity, AdLoader2.AdSourceListener(loader.getRequest().sourceName, object : RewardEarnedListener {
            override fun onRewardEarned(rewardedAmount: Int, rewardedName: String) {
                rewards.add("$rewardedName $rewardedAmount")
            }
        }), null)
        idle()

        assertEquals(listOf("admob 1"), rewards)
    }
}
