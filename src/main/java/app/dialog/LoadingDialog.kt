package app.dialog

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.listeners.dpToPx

/**
 * A waiting dialog: the picture of [rawRes], a message and, with [showButton], a button whose
 * click closes it and calls onCancel. [dialog] holds the one shown; callers close it themselves
 * once the wait is over (which does not call onCancel).
 */
object LoadingDialog {
    @JvmField
    var dialog: AlertDialog? = null

    @JvmStatic
    fun show(
        context: Context,
        rawRes: Int,
        scaleType: ImageView.ScaleType,
        message: String,
        showButton: Boolean,
        buttonText: String?,
        canceledOnTouchOutside: Boolean,
        onCancel: () -> Unit
    ): AlertDialog? {
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return null
        val image = ImageView(context).apply {
            this.scaleType = scaleType
            setImageBitmap(context.resources.openRawResource(rawRes).use { BitmapFactory.decodeStream(it) })
        }
        val text = TextView(context).apply {
            text = message
            gravity = Gravity.CENTER
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24.dpToPx(), 24.dpToPx(), 24.dpToPx(), 8.dpToPx())
            addView(image, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120.dpToPx()))
            addView(text)
        }
        val builder = AlertDialog.Builder(context).setView(content).setCancelable(false)
        if (showButton) builder.setNegativeButton(buttonText) { _, _ -> onCancel() }
        return builder.show().also {
            it.setCanceledOnTouchOutside(canceledOnTouchOutside)
            it.setOnDismissListener { d -> if (dialog === d) dialog = null }
            dialog = it
        }
    }
}
