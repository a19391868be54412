package app.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose page changes all go through moveToPosition, so that a subclass decides how a
 * move is made. ViewPager's own setCurrentItemInternal is package-private, hence the reflection.
 */
open class PanelView(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    override fun setCurrentItem(item: Int) = setCurrentItem(item, !firstLayout.getBoolean(this))

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        populatePending.setBoolean(this, false)
        moveToPosition(item, smoothScroll, false)
    }

    open fun moveToPosition(position: Int, smoothScroll: Boolean, always: Boolean) =
        animateToPosition(position, smoothScroll, always, 0)

    /** velocity (pixels per second) sets the length of a smooth scroll; 0 takes ViewPager's default. */
    fun animateToPosition(position: Int, smoothScroll: Boolean, always: Boolean, velocity: Int) {
        setCurrentItemInternal.invoke(this, position, smoothScroll, always, velocity)
    }

    private companion object {
        val firstLayout = field("mFirstLayout")
        val populatePending = field("mPopulatePending")
        val setCurrentItemInternal = ViewPager::class.java.getDeclaredMethod(
            "setCurrentItemInternal",
            Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType
        ).apply { isAccessible = true }

        fun field(name: String) = ViewPager::class.java.getDeclaredField(name).apply { isAccessible = true }
    }
}
