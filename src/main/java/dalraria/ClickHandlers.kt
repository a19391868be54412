package dalraria

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

/** Click actions of the storage access dialog that SafFileManager shows. */
object ClickHandlers {
    @JvmField
    val DISMISS = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
}

/** "Select": closes the dialog and opens the folder picker at path. */
internal class ConfirmSelectListener(
    private val manager: SafFileManager,
    private val activity: FragmentActivity,
    private val path: String,
    private val dialog: AlertDialog,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
        manager.launchPicker(activity, path)
    }
}

/** "Cancel": closes the dialog and answers the pending request with false. */
internal class CancelClickListener(
    private val manager: SafFileManager,
    private val dialog: AlertDialog,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
        manager.finishRequest(false)
    }
}

/** "Usage": explains, over the storage dialog, how to choose and allow a folder in the picker. */
internal class UsageHelpListener(private val activity: FragmentActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        AlertDialog.Builder(activity, R.style.AppTheme_Alert)
            .setTitle(R.string.btn_usage)
            .setMessage(R.string.message_usage_external_file_permission)
            .setPositiveButton(android.R.string.ok, ClickHandlers.DISMISS)
            .show()
    }
}
