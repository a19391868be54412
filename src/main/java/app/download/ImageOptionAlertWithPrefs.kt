/*
 * Sets up a dialog builder with the next-image-option message and one got-it button that has no
 * listener. The dismiss listener is given the input view and preferences.
 */
package app.download

import android.content.SharedPreferences
import com.code.app.view.download.DownloadInputView
import ui.dialog2.DialogBuilder
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

class ImageOptionAlertWithPrefs(
    private val view: DownloadInputView,
    private val prefs: SharedPreferences
) : (DialogBuilder) -> Unit {
    override fun invoke(builder: DialogBuilder) {
        builder.messageId = R.string.message_next_image_option
        builder.dismissListener = DownloadInputPrimaryDismissListener(this.view, this.prefs)
        builder.setPositiveButton(R.string.btn_got_it, null)
    }

}
