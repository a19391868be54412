package more

import com.code.app.view.more.MoreTabFragment
import app.util.ActivityUtils

internal class ShowRewardAdAction(
    private val fragment: MoreTabFragment

) : () -> Unit {

    override fun invoke() {
        // Does nothing when the fragment is detached or its activity is no longer active.
        val context = fragment.activity ?: return

        if (ActivityUtils.isActive(context)) {
            fragment.rewardAdManager.get().showRewardedAd(context)
        }
    }

}
