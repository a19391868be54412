package bannercontrol

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import banner.BannerPagerAdapter
import com.code.app.easybanner.view.BannerViewPager

/**
 * Drives a banner pager: gives it the adapter and the items, and moves to the next page every
 * [autoScrollInterval] ms, back to the first after the last when [isInfiniteLoop] is set. A touch
 * pauses the moves until it ends; they stop for good when the pager leaves the window.
 */
internal class BannerController<T>(viewPager: BannerViewPager, val adapter: BannerPagerAdapter<T>) {
    var viewPager: BannerViewPager? = viewPager
    var autoScrollInterval = 3000L
    var isInfiniteLoop = false
    private var autoScroll = false
    private val handler = Handler(Looper.getMainLooper())
    private val moveToNext = Runnable { moveToNext() }

    fun attachPager() {
        val pager = viewPager ?: return
        pager.adapter = adapter
        pager.touchListener = object : BannerViewPager.TouchListener {
            override fun onTouch(ev: MotionEvent) {
                when (ev.actionMasked) {
                    MotionEvent.ACTION_DOWN -> handler.removeCallbacks(moveToNext)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> schedule()
                }
            }
        }
        pager.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                autoScroll = false
                handler.removeCallbacks(moveToNext)
            }
        })
    }

    fun setItems(items: List<T>) {
        adapter.items = ArrayList(items)
        adapter.notifyDataSetChanged()
    }

    fun startAutoScroll() {
        autoScroll = true
        schedule()
    }

    private fun schedule() {
        handler.removeCallbacks(moveToNext)
        if (autoScroll) handler.postDelayed(moveToNext, autoScrollInterval)
    }

    private fun moveToNext() {
        val pager = viewPager ?: return
        val next = pager.currentItem + 1
        if (next < adapter.count) {
            pager.currentItem = next
        } else if (isInfiniteLoop && adapter.count > 1) {
            pager.currentItem = 0
        }
        schedule()
    }
}
