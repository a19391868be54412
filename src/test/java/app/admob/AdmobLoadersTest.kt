/*
 * Checks the AdMob loaders of an initialized ad controller; each loader is picked from its cache's
 * sources by source name. Loads finish only when the main looper is idled, so each test asserts
 * before and after idle(). A banner with use_mrec joins its container as a medium rectangle, a
 * shown interstitial is requested again, and native ads fill a cache of three.
 */
package app.admob

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import app.ads.AdCallback
import app.ads.AdLoader2
import app.ads.slot.NativeAdView2
import app.ads2.AdCacheController
import app.mirevel.initializedController
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.quatera.lib.DefaultBannerAdDisplayView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdmobLoadersTest {
    private val context = RuntimeEnvironment.getApplication()
    private val controller = initializedController(context)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * first throws NoSuchElementException when no source is named admob.
     */
    private fun admob(sources: Collection<AdLoader2?>) = sources.first { it!!.getRequest().sourceName == "admob" }!!

    @Test
    fun bannerAsksForAnMrecAndJoinsItsContainerOnceLoaded() {
        val container = DefaultBannerAdDisplayView(context, null)
        val events = ArrayList<Int>()

        admob(controller.banner.get().cache.sources).load(container, object : AdCallback {
            override fun onAdEvent(event: Int, data: Any?) {
                events.add(event)
            }
        }, mapOf("use_mrec" to true))
        // The container is still empty because the load has not run on the looper yet.
        assertEquals(0, container.childCount)
        idle()

        // The callback reports exactly one event, 0, after the load.
        assertEquals(listOf(0), events)
        assertSame(AdSize.MEDIUM_RECTANGLE, (container.getChildAt(0) as AdView).adSize)
    }

    @Test
    fun interstitialIsRequestedAgainAfterItCloses() {
        val loader = admob(controller.interstitial.get().cache.sources)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        loader.show()
        idle()

        // Loading into an activity uses up the cached ad, so none is loaded right after; idling
        // the looper lets the new request finish.
        loader.load(activity, null, null)
        assertFalse(loader.isLoaded())
        idle()

        assertTrue(loader.isLoaded())
    }

    @Test
    fun nativeAdsAreCachedUpToMaxCacheAndRequestedAtMostEveryThreeSeconds() {
        val loader = admob(controller.nativeAd.get().cache.sources) as NativeAdProvider
        val slot = NativeAdView2(FrameLayout(context), null)
        // show() starts the first requests, and idling brings in three ads.
        loader.show()
        idle()
        assertEquals(3, loader.ads.size)

        // Taking the last one asks for more, but not within three seconds of the last request.
        repeat(3) { loader.load(slot, null, null) }
        idle()
        // Robolectric's clock has not moved since show(), so the refill is still within the
        // three-second gap and nothing has come back.
        assertEquals(0, loader.ads.size)
    }
}
