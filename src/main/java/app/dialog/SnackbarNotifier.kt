/*
 * Shows the last stored message as a long Snackbar with an OK action on the activity's content
 * view.
 */
package app.dialog

import android.app.Activity
import android.view.View
import com.google.android.material.snackbar.Snackbar
import ui.dialog2.ActionClickListener

class SnackbarNotifier(val activity: Activity?) : MessageNotifier {
    @JvmField
    var message: String? = null
    override fun show(visible: Boolean) {
        // show(false) does nothing, and a missing message, activity or content view also skips the
        // Snackbar.
        if (visible) {
            val value = message ?: return
            activity ?: return
            val contentView: View = activity.findViewById(android.R.id.content) ?: return
            val callback: () -> Unit = {}
            val actionListener = ActionClickListener(callback, 0)
            Snackbar.make(contentView, value, Snackbar.LENGTH_LONG)
                .setAction("OK", actionListener)
                .show()
        }
    }

    override fun setMessage(msg: String) {
        message = msg
    }
}
