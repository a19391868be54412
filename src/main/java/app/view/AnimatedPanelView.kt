/*
 * Turns every moveToPosition into animateToPosition with a fixed value of 500; final, so
 * subclasses cannot replace this.
 */
package app.view

import android.content.Context
import android.util.AttributeSet

open class AnimatedPanelView(context: Context, attr: AttributeSet) : PanelView(context, attr) {

    final override fun moveToPosition(position: Int, showFromBottom: Boolean, isFilled: Boolean) = animateToPosition(
        position,
        showFromBottom,
        isFilled,
        500
    )
}
