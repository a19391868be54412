/*
 * Passes each animation frame's value to PlayerManager.setVolumeInternal, so a running
 * ValueAnimator drives the volume; it must animate Float values or the cast throws.
 */
package app.player

import android.animation.ValueAnimator

class ProgressAnimatorListener(private val owner: PlayerManager) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val v = animation.animatedValue as Float
        owner.setVolumeInternal(v)
    }
}
