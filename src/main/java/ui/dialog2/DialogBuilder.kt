package ui.dialog2

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Collects dialog settings in fields, while buttons go straight onto the wrapped
 * AlertDialog.Builder.
 */
class DialogBuilder(context: Context) {

    val builder: AlertDialog.Builder = AlertDialog.Builder(context)

    var titleId: Int? = null
    var messageId: Int? = null
    var message: String? = null
    var iconId: Int? = null
    lateinit var customView: View
    var cancelable: Boolean = true
    var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * customView is lateinit, so reading it before this returns true throws
     * UninitializedPropertyAccessException.
     */
    fun hasCustomView() = this::customView.isInitialized

    fun setPositiveButton(textId: Int, onAction: (() -> Unit)?) {
        builder.setPositiveButton(textId, PositiveClickListener(onAction))
    }

}
