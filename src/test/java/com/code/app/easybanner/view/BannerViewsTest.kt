/*
 * Robolectric tests for two banner widgets: BannerViewPager and BannerPlayerView. The pager test
 * checks the pager's swipe lock, its touch listener and its transition interval, reading the
 * interval back from ViewPager's own scroller. The video test inflates BannerPlayerView from its
 * layout and checks the ExoPlayer state it builds from a local file path. The pager is given a
 * real activity and a fixed size before any scroll, and the video test advances the main looper so
 * the player's delayed setup runs before the assertions.
 */
package com.code.app.easybanner.view

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Scroller
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BannerViewsTest {
    /**
     * The rule creates a fresh directory for each test and deletes it afterwards, so the video
     * file never outlives the test.
     */
    @get:Rule
    val folder = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun pagerLocksSwipesTellsItsTouchesAndMovesAtTheSetSpeed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pager = BannerViewPager(activity, Robolectric.buildAttributeSet().build())
        // Three plain views, compared by identity, so ViewPager can match each page to the object
        // that instantiateItem returned.
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 3
            override fun isViewFromObject(view: View, any: Any) = view === any
            override fun instantiateItem(container: ViewGroup, position: Int) = View(context).also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, any: Any) = container.removeView(any as View)
        }
        // The fixed 300x100 size gives the pager a nonzero width, so a smooth scroll has a
        // distance to cover; the idle call runs the pending layout.
        activity.setContentView(pager, ViewGroup.LayoutParams(300, 100))
        shadowOf(Looper.getMainLooper()).idle()
        val touches = ArrayList<Int>()
        pager.touchListener = object : BannerViewPager.TouchListener {
            override fun onTouch(ev: MotionEvent) {
                touches.add(ev.action)
            }
        }

        // The interval is set before the smooth scroll starts, and the assertion expects exactly
        // 1000 back, so the pager passes the interval to the scroller as it is.
        pager.setTransitionInterval(1000)
        pager.setCurrentItem(1, true)
        // ViewPager has no accessor for its scroller, so the private field is read by reflection.
        val scroller = ViewPager::class.java.getDeclaredField("mScroller").apply { isAccessible = true }.get(pager) as Scroller
        assertEquals(1000, scroller.duration)

        // With the lock on, the down event is refused and no horizontal scroll is possible, yet
        // the listener still records ACTION_DOWN.
        pager.swipeLocked = true
        val down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        assertFalse(pager.onTouchEvent(down))
        assertFalse(pager.canScrollHorizontally(1))
        assertEquals(listOf(MotionEvent.ACTION_DOWN), touches)
    }

    @Test
    fun bannerVideoPlaysALocalFileMutedInALoop() {
        val file = folder.newFile("promo.mp4")
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_banner_video, null) as BannerPlayerView

        // The temporary file is empty, so these checks cover how the player is configured, not
        // whether it plays.
        view.setVideo(file.path)
        view.setScaleType(1)
        val player = view.player!!
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))

        assertEquals(Uri.fromFile(file), player.currentMediaItem!!.localConfiguration!!.uri)
        assertEquals(Player.REPEAT_MODE_ONE, player.repeatMode)
        assertEquals(0f, player.volume)
        // Scale type 1 is expected to give RESIZE_MODE_FIT.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, view.resizeMode)
        assertTrue(view.useArtwork)
        // The view is never attached, so the test releases the player itself, and its playback
        // thread does not outlive the test.
        player.release()
    }
}
