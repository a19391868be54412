package ui.dialog2

import android.content.DialogInterface

/** A dialog button that runs [onAction] (nothing when it is null); the dialog then closes. */
class PositiveClickListener(private val onAction: (() -> Unit)?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        onAction?.invoke()
    }
}
