/*
 * Checks the sheet that Back opens on MainActivity. With ads off, the sheet shows the exit title
 * and a hidden ad card, and its exit button finishes the activity. With a controller whose exit ad
 * has loaded, the card is visible and holds content. Each test instance builds and sets up the
 * activity, then replaces its adManager with a Lazy over a test ad controller. Every step drains
 * or advances the main looper, so posted work runs before the asserts.
 */
package com.code.app.view.main

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.mirevel.TestAdSettings
import app.mirevel.adController
import app.mirevel.initializedController
import java.time.Duration
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import dagger.Lazy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // its own ad controller, not the app's start
class ExitSheetTest {
    /**
     * sdkEnabled = false makes the first controller run with ads off, which the first test relies
     * on to find the ad card GONE.
     */
    private val settings = TestAdSettings().apply { sdkEnabled = false }
    /**
     * adManager is assigned only after setup() has run the activity's lifecycle, so only code that
     * runs after that, such as the Back handling, sees this controller.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
        val controller = adController(settings)
        adManager = Lazy { controller }
    }

    /**
     * Runs every task already queued on the main looper without moving its clock, so delayed posts
     * stay pending.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first search for the first TextView whose text equals text exactly; it returns null
     * when none matches, so a caller's !! turns a missing label into a failure.
     */
    private fun shown(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is android.view.ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { shown(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * Finds the ad card by shape alone: its class must be exactly FrameLayout (subclasses do not
     * match), with left padding above zero and a background. The first match in depth-first order
     * wins.
     */
    private fun adCard(root: View): View? = when {
        root.javaClass == android.widget.FrameLayout::class.java && root.paddingLeft > 0 && root.background != null -> root
        root is android.view.ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { adCard(root.getChildAt(it)) }
        else -> null
    }

    @Test
    fun backShowsTheExitSheetWithoutAnAdCardWhenAdsAreOffAndExitFinishes() {
        // The sheet may be shown through a post, so the looper is drained before the latest dialog
        // is read.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        // decorView is the top of the sheet's window, so both searches cover every view the sheet
        // inflated.
        val root = sheet.window!!.decorView
        assertTrue(shown(root, activity.getString(R.string.title_exit)) != null)
        // The ad card is there, hidden: no exit ad may show while ads are off.
        assertEquals(View.GONE, adCard(root)!!.visibility)

        (shown(root, activity.getString(R.string.btn_exit))!!.parent as View).performClick()
        // The click above goes to the exit label's parent view; draining the looper lets whatever
        // it posted run before finishing and dismissal are checked.
        idle()
        assertTrue(activity.isFinishing)
        assertFalse(sheet.isShowing)
    }

    @Test
    fun withAdsOnTheSheetShowsTheLoadedExitAdInItsCard() {
        // A separately initialized controller with default TestAdSettings, so ads are on, replaces
        // the first one before Back is pressed.
        val controller = initializedController(activity.applicationContext, TestAdSettings())
        activity.adManager = Lazy { controller }
        controller.loadExitAd()
        // Moves the looper clock three seconds so delayed steps of the exit-ad load run; a ready
        // source in the cache is required before the sheet opens.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(controller.nativeAdExit.get().cache.hasReadySource())

        activity.onBackPressedDispatcher.onBackPressed()
        // One second of clock time, rather than a plain idle, lets delayed posts from showing the
        // sheet run before the card is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val card = adCard(ShadowDialog.getLatestDialog().window!!.decorView)!!
        assertEquals(View.VISIBLE, card.visibility)
        // A child inside the visible card shows the loaded ad was placed into it, not merely that
        // the empty card was unhidden.
        assertTrue((card as android.view.ViewGroup).childCount > 0)
    }
}
