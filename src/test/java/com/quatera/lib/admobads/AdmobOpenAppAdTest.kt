package com.quatera.lib.admobads

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.admob.AdShowGuard
import app.mirevel.TestAdSettings
import app.mirevel.adController
import com.code.app.MainApplication
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdmobOpenAppAdTest {
    private val app = RuntimeEnvironment.getApplication()
    private val owner = object : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The app comes to the foreground: the process lifecycle reaches STARTED. */
    private fun foreground() {
        owner.lifecycle.currentState = Lifecycle.State.CREATED
        owner.lifecycle.currentState = Lifecycle.State.STARTED
    }

    /** Built as MainApplication builds it: with the ad ids of the app's asset map (the native library). */
    private fun openAppAd(settings: TestAdSettings = TestAdSettings(), guard: AdShowGuard? = null) =
        AdmobOpenAppAd(app, owner.lifecycle, (app as MainApplication).adAssets.getAssetMap(), adController(settings).adSettings.get(), guard)

    @Test
    fun appOpenAdIsLoadedThenShownOnceTheWindowHasFocusAndReloadedAfterItCloses() {
        val ad = openAppAd()
        foreground()
        idle()
        val loaded = ad.appOpenAd!!

        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        foreground()
        assertSame(loaded, ad.appOpenAd)

        // Shown at focus, closed, and a fresh ad loaded.
        activity.windowFocusChanged(false).windowFocusChanged(true)
        idle()
        assertFalse(AdmobOpenAppAd.showingAd)
        assertNotSame(loaded, ad.appOpenAd)
        assertTrue(ad.isAdAvailable())
    }

    @Test
    fun guardedActivitiesAndAdFreeUsersGetNoAppOpenAd() {
        val guarded = openAppAd(guard = object : AdShowGuard {
            override fun canShow(activity: Activity?) = false
        })
        foreground()
        idle()
        val loaded = guarded.appOpenAd
        Robolectric.buildActivity(Activity::class.java).setup()
        guarded.showAdIfAvailable()
        idle()
        assertSame(loaded, guarded.appOpenAd)

        val adFree = openAppAd(TestAdSettings().apply { adFree = true })
        adFree.showAdIfAvailable()
        idle()
        assertFalse(adFree.isAdAvailable())
    }
}
