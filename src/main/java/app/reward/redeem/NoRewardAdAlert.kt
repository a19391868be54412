/*
 * Configures a DialogBuilder with only a no-reward-ad error message and an OK button without a
 * listener.
 */
package app.reward.redeem

import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import ui.dialog2.DialogBuilder

object NoRewardAdAlert: Function1<DialogBuilder, Unit> {
    override fun invoke(alert: DialogBuilder) {
        alert.messageId = R.string.error_no_reward_ad_found
        alert.setPositiveButton(R.string.btnOk, null)
    }
}
