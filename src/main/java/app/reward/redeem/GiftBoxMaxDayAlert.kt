/*
 * Configures a DialogBuilder for the gift box daily-limit notice, with a plain acknowledge button
 * and a second button leading to redemption.
 */
package app.reward.redeem

import androidx.fragment.app.FragmentActivity
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import ui.dialog2.PositiveClickListener
import ui.dialog2.DialogBuilder

class GiftBoxMaxDayAlert(private val manager: RewardAdManager, private val activity: FragmentActivity) : Function1<DialogBuilder, Unit> {
    override fun invoke(alert: DialogBuilder) {
        alert.titleId = R.string.dialog_gift_box_title
        alert.messageId = R.string.dialog_gift_box_max_day_message
        alert.setPositiveButton(R.string.btn_got_it, null)
        // Set on the wrapped builder directly; opens the reward profile for the activity stored at
        // construction.
        alert.builder.setNeutralButton(R.string.title_redeem, PositiveClickListener {
            manager.openRewardProfile(activity)
        })
    }
}
