/*
 * Stateless setup of a DialogBuilder for the gift box hourly-limit notice: title, message and one
 * OK button with no listener.
 */
package app.reward.redeem

import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import ui.dialog2.DialogBuilder

object GiftBoxMaxHourAlert: Function1<DialogBuilder, Unit> {
    override fun invoke(alert: DialogBuilder) {
        alert.titleId = R.string.dialog_gift_box_title
        alert.messageId = R.string.dialog_gift_box_max_hour_message
        alert.setPositiveButton(R.string.btnOk, null)
    }

}
