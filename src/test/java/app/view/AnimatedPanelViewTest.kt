/*
 * Puts an AnimatedPanelView with a three-page adapter into a 480 by 800 layout inside a built
 * Activity and moves it to page 1. Advancing the paused main looper by 300 ms leaves the scroll
 * part way, between 1 and 479 pixels. Another 400 ms brings it to 480, one full page, with current
 * item 1.
 */
package app.view

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AnimatedPanelViewTest {
    @Test
    fun movesAnimateSlowly() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pager = AnimatedPanelView(activity, Robolectric.buildAttributeSet().build())
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 3
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int) = View(activity).also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        activity.setContentView(pager, ViewGroup.LayoutParams(480, 800))
        // Idling once lays out the pager, so the page width is 480 before the move.
        shadowOf(Looper.getMainLooper()).idle()

        // A move animates at 500 px/s: one page takes ViewPager's longest settle time, 600 ms,
        // where a plain ViewPager takes 200 ms.
        pager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // computeScroll is called by hand to apply the scroller's current position to scrollX.
        pager.computeScroll()
        assertTrue(pager.scrollX in 1 until 480)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        pager.computeScroll()
        assertEquals(480 to 1, pager.scrollX to pager.currentItem)
    }
}
