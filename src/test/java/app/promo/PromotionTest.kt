/*
 * Checks the promotion dialog that MoreGraph's activity builds from a JSON config. At launch the
 * dialog is shown once, its id, time and dismissals are written to default shared preferences, and
 * its banner pager holds an image page and a video page. The init block gives the activity lazy
 * providers that return this test's prefs, rewards and PromotionHelper, so the activity and the
 * assertions work on the same objects. The main looper is run by hand, with after for timed waits
 * and graph.idle after clicks.
 */
package app.promo

import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import app.download.provider.AppConfigHolder
import com.code.app.easybanner.view.BannerPlayerView
import com.code.app.easybanner.view.BannerViewPager
import com.code.app.view.more.MoreGraph
import com.code.app.view.more.texts
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import dagger.Lazy
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // its own graph, not the app's start
class PromotionTest {
    /**
     * One promotion, p1, with two banner media (a jpg and an mp4) and a single banner link, which
     * the image page opens.
     */
    private val graph = MoreGraph("""{"promotion":{"id":"p1","title":"New app","message":"Try it","positiveButtonText":"Open",
        "neutralButtonText":"Later","negativeButtonText":"No","link":"https://site.test/p",
        "bannerImages":["https://site.test/a.jpg","https://site.test/b.mp4"],"bannerLinks":["https://site.test/a"]}}""")
    private val prefs = PreferenceManager.getDefaultSharedPreferences(graph.context)
    private val helper = PromotionHelper(graph.adSettings)

    init {
        graph.activity.preferences = Lazy { prefs }
        graph.activity.rewardAdManager = Lazy { graph.rewards }
        graph.activity.promotionHelper = Lazy { helper }
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due by then.
     */
    private fun after(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun theLaunchShowsANewPromotionOnceWithItsBannerPagesAndTheNeutralButtonCountsTheDismissal() {
        graph.activity.continueLaunch()
        // The dialog comes only after looper time passes, so three seconds are run before looking
        // for it.
        after(3000)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val root = dialog.window!!.decorView
        assertTrue(texts(root).containsAll(listOf("New app", "Try it")))
        assertEquals("p1", prefs.getString("LAST_PROMOTION_PREF_KEY", null))
        assertTrue(prefs.getLong("LAST_PROMOTION_TIME_PREF_KEY", 0) > 0)
        val pager = root.findViewById<BannerViewPager>(R.id.bannerView)!!
        // One adapter page per banner image; the checks below then need an ImageView page for the
        // jpg and a BannerPlayerView page for the mp4.
        assertEquals(2, pager.adapter!!.count)
        assertTrue((0 until pager.childCount).map { pager.getChildAt(it) }.any { it is ImageView })
        assertTrue((0 until pager.childCount).map { pager.getChildAt(it) }.any { it is BannerPlayerView })

        // Only one promotion dialog per helper, and none once its id was shown.
        helper.showDialog(graph.activity, AppConfigHolder.config.promotion!!, null, null)
        // The latest dialog is unchanged, so the second showDialog made no new dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog())

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        graph.idle()
        // One neutral click counts one dismissal, and the helper's promotionShown flag is clear
        // once the dialog is closed.
        assertEquals(1, prefs.getInt("LAST_PROMOTION_DISMISS_PREF_KEY", 0))
        assertFalse(helper.promotionShown)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun thePositiveButtonOpensThePromotionLinkAndABannerPageItsOwn() {
        // This test skips continueLaunch, so the helper is given the same prefs directly.
        helper.preferences = prefs
        helper.showDialog(graph.activity, AppConfigHolder.config.promotion!!, null, null)
        graph.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val pager = dialog.window!!.decorView.findViewById<BannerViewPager>(R.id.bannerView)!!
        (0 until pager.childCount).map { pager.getChildAt(it) }.first { it is ImageView }.performClick()
        // The image page starts an activity for its own banner link, not for the promotion link.
        assertEquals("https://site.test/a", shadowOf(graph.context as android.app.Application).nextStartedActivity.data.toString())

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        graph.idle()
        // The positive button opens the promotion's own link and closes the dialog.
        assertEquals("https://site.test/p", shadowOf(graph.context as android.app.Application).nextStartedActivity.data.toString())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aSeenPromotionIsNotShownAgain() {
        // p1 is stored as the last promotion before the launch runs.
        prefs.edit().putString("LAST_PROMOTION_PREF_KEY", "p1").apply()
        graph.activity.continueLaunch()
        after(3000)
        // Passes when no dialog was shown or when the latest dialog lacks the promotion title.
        assertFalse(ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it).contains("New app") } ?: false)
        // The launch still goes on to show the more-menus view.
        assertEquals(View.VISIBLE, graph.activity.findViewById<View>(R.id.moreMenus)!!.visibility)
    }
}
