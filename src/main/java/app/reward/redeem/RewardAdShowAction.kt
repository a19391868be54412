/*
 * On each call, gets the fragment's reward ad manager and shows reward ads in the stored activity
 * without a listener.
 */
package app.reward.redeem

import androidx.fragment.app.FragmentActivity
import com.code.app.view.main.reward.RewardProfileFragment

class RewardAdShowAction(private val fragment: RewardProfileFragment, private val activity: FragmentActivity) : ()->Unit{

    override fun invoke() {
        val manager = fragment.rewardAdManager.get()
        manager.showRewardAds(activity, null)
    }
}
