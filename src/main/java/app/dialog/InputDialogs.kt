/*
 * Builds and shows a single-line text input dialog and reports the entered text through one
 * callback. The same callback is handed to three listeners: the field's editor action, the submit
 * button and the dismiss listener, so the caller can be reached from any of these paths. A
 * one-slot array lets the editor listener, which is created before the dialog exists, reach the
 * dialog later.
 */
package app.dialog

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.applovin.sdk.R

fun showInputDialog(
    context: Context?,
    titleId: Int,
    messageId: Int,
    hintId: Int,
    inputType: Int,
    text: String?,
    callback: (String?) -> Unit
) {
    // A null context or a finishing activity shows nothing and never invokes the callback.
    context ?: return
    if (context is Activity) {
        val activity = context
        if (activity.isFinishing) {
            return
        }
    }
    // Stays empty until show() returns below; the editor action listener gets the array now and
    // sees the dialog through it afterwards.
    val dialogs = arrayOfNulls<AlertDialog>(1)
    val params = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    val margin: Int = context.getResources().getDimensionPixelSize(R.dimen.text_margin)
    params.leftMargin = margin
    params.rightMargin = margin
    val editText = EditText(context)
    editText.layoutParams = params
    editText.setSingleLine(true)
    editText.inputType = inputType
    editText.setText(text)
    // API 23 added the theme-aware getColor overload, and older versions use the plain one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        editText.setTextColor(
            context.getResources()
                .getColor(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.color.colorTextPrimary, null)
        )
    } else {
        editText.setTextColor(
            context.getResources()
                .getColor(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.color.colorTextPrimary)
        )
    }
    // Zero means no hint, and the same convention applies to the title and message ids below.
    if (hintId != 0) {
        editText.setHint(hintId)
    }
    editText.setOnEditorActionListener(
        EditorActionListener(
            dialogs,
            callback,
            editText
        )
    )
    val frameLayout: ViewGroup = FrameLayout(context)
    frameLayout.addView(editText)
    val builder: AlertDialog.Builder = AlertDialog.Builder(
        context,
        com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.style.AppTheme_Alert
    )
        .setView(frameLayout)
        .setPositiveButton(
            com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.btn_submit,
            InputSubmitListener(callback, editText)
        )
        .setNegativeButton(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.btn_cancel) { dialog, _ ->
            dialog.dismiss()
        }
    if (titleId != 0) {
        builder.setTitle(titleId)
    }
    if (messageId != 0) {
        builder.setMessage(messageId)
    }
    // The dialog only exists once show() returns, so its reference and dismiss listener can only
    // be set afterwards.
    val dialog: AlertDialog = builder.show()
    dialogs[0] = dialog
    dialog.setOnDismissListener(DismissListener(callback))
}
