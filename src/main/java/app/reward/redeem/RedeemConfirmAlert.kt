/*
 * Builds the redemption confirmation dialog around a bound item view: cancel goes to a sheet click
 * handler, while confirming runs redeemAds for the item and then asks the fragment to load an ad.
 */
package app.reward.redeem

import com.code.app.view.main.reward.RewardProfileFragment
import com.code.app.view.main.reward.model.BuyItem
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.listeners.SheetDialogClickHandler
import ui.dialog2.DialogBuilder
import app.databinding.BuyItemRewardBinding

class RedeemConfirmAlert(
    private val binding: BuyItemRewardBinding,
    private val fragment: RewardProfileFragment,
    private val item: BuyItem
) : Function1<DialogBuilder, Unit> {

    override fun invoke(alert: DialogBuilder) {
        alert.customView = binding.root
        alert.builder.setNegativeButton(R.string.btn_cancel, SheetDialogClickHandler(null, 1))
        alert.setPositiveButton(R.string.title_redeem) {
            val activity = fragment.activity
            // A fragment detached from its activity makes the confirm button do nothing.
            if(activity != null) {
                val manager = fragment.rewardAdManager.get()
                // Launched in the activity's lifecycle scope, so it is cancelled if the activity
                // is destroyed.
                activity.lifecycleScope.launch {
                    redeemAds(manager, item, activity) {
                        fragment.loadAd()
                    }
                }
            }
        }
    }

}
