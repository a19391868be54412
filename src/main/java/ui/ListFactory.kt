package ui

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import ui.dialog2.DialogBuilder

/**
 * The app's alerts: [block] fills a [DialogBuilder] (title, message, icon, custom view, buttons),
 * and the dialog is shown, in the theme [themeId] when one is given.
 */
object ListFactory {
    @JvmStatic
    fun alert(context: Context, themeId: Int?, block: DialogBuilder.() -> Unit): AlertDialog {
        val dialogBuilder = DialogBuilder(if (themeId != null) ContextThemeWrapper(context, themeId) else context)
        dialogBuilder.block()
        val builder = dialogBuilder.builder
        dialogBuilder.titleId?.let { builder.setTitle(it) }
        dialogBuilder.messageId?.let { builder.setMessage(it) }
        dialogBuilder.message?.let { builder.setMessage(it) }
        dialogBuilder.iconId?.let { builder.setIcon(it) }
        if (dialogBuilder.hasCustomView()) builder.setView(dialogBuilder.customView)
        builder.setCancelable(dialogBuilder.cancelable)
        dialogBuilder.dismissListener?.let { builder.setOnDismissListener(it) }
        return builder.show()
    }
}
