/*
 * A builder block for a dialog that shows the login-required message with one OK button.
 */
package app.download

import ui.dialog2.DialogBuilder
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

val loginRequiredAlert: DialogBuilder.() -> Unit = {
    messageId = R.string.message_require_login_info
    setPositiveButton(R.string.btnOk, null)
}
