/*
 * Checks the AppLovin loaders of an ad controller that is initialized from a real Activity. Timed
 * behaviour is tested by moving the main looper's clock: idleFor stops one millisecond short of
 * each delay and then steps over it. AppLovinSdk.failLoads makes loads fail, and the @After method
 * clears it, so a failing test cannot pass failing loads on to the next one.
 */
package app.ads.applovin

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import app.ads.AdLoader2
import app.ads.slot.NativeAdView2
import app.mirevel.adConfig
import app.mirevel.adController
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import com.quatera.lib.DefaultBannerAdDisplayView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppLovinLoadersTest {
    // The interstitial adapter needs an Activity: the stack is brought up from one.
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val controller = adController().apply { initialize(activity, adConfig()) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Takes the first source named applovin and throws when there is none.
     */
    private fun applovin(sources: Collection<AdLoader2?>) = sources.first { it!!.getRequest().sourceName == "applovin" }!!

    @After
    fun loadsAnswer() {
        AppLovinSdk.failLoads = false
    }

    @Test
    fun mrecIs300By250Dp() {
        val container = DefaultBannerAdDisplayView(activity, null)

        applovin(controller.banner.get().cache.sources).load(container, null, mapOf("use_mrec" to true))
        idle()

        val density = activity.resources.displayMetrics.density
        val params = (container.getChildAt(0) as MaxAdView).layoutParams
        // The expected size is dp times density, rounded to the nearest pixel by adding 0.5 before
        // the cut to Int: at density 2.0, 300 dp gives 600 px.
        assertEquals((300 * density + 0.5f).toInt(), params.width)
        assertEquals((250 * density + 0.5f).toInt(), params.height)
    }

    @Test
    fun interstitialRetriesAFailedLoadAfterTwoSeconds() {
        val loader = applovin(controller.interstitial.get().cache.sources)
        // Only the request made by show() fails; the flag is cleared before the retry so that the
        // retry can load.
        AppLovinSdk.failLoads = true
        loader.show()
        idle()
        AppLovinSdk.failLoads = false

        // At 1999 ms the retry has not run yet; one more millisecond reaches the two-second delay.
        idleFor(1999)
        assertFalse(loader.isLoaded())
        idleFor(1)
        assertTrue(loader.isLoaded())
    }

    @Test
    fun exitNativeAdJoinsTheSlot300MsAfterTheCall() {
        val loader = applovin(controller.nativeAdExit.get().cache.sources)
        val container = FrameLayout(activity)
        loader.show()
        idle()

        // The ad view is not added during the call; it joins the container only after 300 ms of
        // looper time.
        loader.load(NativeAdView2(container, null), null, null)
        idleFor(299)
        assertFalse(container.getChildAt(0) is MaxNativeAdView)
        idleFor(1)
        assertTrue(container.getChildAt(0) is MaxNativeAdView)
        // The ad view went to this slot; the next show needs a new ad.
        assertFalse(loader.isLoaded())
    }
}
