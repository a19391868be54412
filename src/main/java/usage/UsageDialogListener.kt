package usage

import android.content.DialogInterface

/** The usage button's dialog listener; the storage dialog gives the button its own click action. */
object UsageDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = Unit
}
