/*
 * Shows a reward ad from the fragment's reward ad manager, only while the fragment's activity
 * exists and is alive.
 */
package more

import com.code.app.view.more.MoreTabFragment
import app.media3.ActivityUtils

internal class ShowRewardAdAction(
    private val fragment: MoreTabFragment

) : () -> Unit {

    override fun invoke() {
        val context = fragment.activity ?: return

        if (ActivityUtils.isActivityAlive(context)) {
            fragment.rewardAdManager.get().showRewardAds(context, null)
        }
    }

}
