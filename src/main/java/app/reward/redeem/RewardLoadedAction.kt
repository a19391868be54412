/*
 * Wraps an ad loader in a no-argument callback that reports whether it is ready.
 */
package app.reward.redeem

import app.ads2.AdLoader2

class RewardLoadedAction(private val onLoaded: ((Boolean) -> Unit)?, private val adLoader: AdLoader2) : () -> Unit {
    override fun invoke() {
        onLoaded?.invoke(adLoader.isReady())
    }
}
