/*
 * Extends a panel pager with an adjustable slide duration and a swipe lock. At construction it
 * uses reflection to replace the pager's internal scroller with a fixed-speed one, which
 * setTransitionInterval later adjusts. Touch events go to an optional listener first, and then the
 * lock decides whether the pager handles them.
 */
package com.code.app.easybanner.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.Interpolator
import app.view.AnimatedPanelView
import androidx.viewpager.widget.ViewPager
import java.lang.reflect.Field
import scroll.FixedSpeedScroller

class BannerViewPager(context: Context, attrs: AttributeSet) : AnimatedPanelView(context, attrs) {

    private var scroller: FixedSpeedScroller? = null
    var touchListener: TouchListener? = null
    var swipeLocked = false

    init {
        // Swaps the pager's scroller by reflection so the transition duration can be changed
        try {
            val field: Field = ViewPager::class.java.getDeclaredField("mScroller")
            field.isAccessible = true
            val interpolatorField: Field = ViewPager::class.java.getDeclaredField("sInterpolator")
            interpolatorField.isAccessible = true
            scroller = FixedSpeedScroller(
                context, interpolatorField.get(null) as Interpolator)
            // If any reflective step throws, the exception is swallowed, scroller stays null and
            // setTransitionInterval has no effect.
            field.set(this, scroller)
        } catch (e: Exception) {
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        touchListener?.onTouch(ev)
        // The listener sees every event even while the pager is locked. Returning false in that
        // case keeps the pager from claiming the gesture.
        return if (swipeLocked) false else super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        touchListener?.onTouch(ev)
        return if (swipeLocked) false else super.onTouchEvent(ev)
    }

    fun setTransitionInterval(interval: Int){
        scroller?.duration = interval
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        return if (swipeLocked) false else super.canScrollHorizontally(direction)
    }

    interface TouchListener {
        fun onTouch(ev: MotionEvent)
    }

}
