/*
 * Builds and shows an AlertDialog from the settings in Builder: a vertical content view with a 140
 * dp header and the optional custom view, then the title, the message and up to three buttons. The
 * buttons are added with null listeners and rewired in the show listener, because an AlertDialog's
 * buttons exist only once it is shown. Setting a button's own click listener replaces
 * AlertDialog's default handling, which would always close the dialog. show() keeps the dialog so
 * that dismiss() can close it later.
 */
package dialog

import a3.DialogResult
import a3.PreferenceDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import app.listeners.dpToPx

/**
 * The app's message dialog: a header (an image, [Builder.headerType] 1, or a colour or background,
 * 2), a title, a message, a custom view and up to three buttons whose listeners hear which was
 * pressed; with autoDismiss a press also closes it.
 */
class MessageDialog(private val builder: Builder) : PreferenceDialog {

    /**
     * Plain settings that show() reads once; the exception is autoDismiss, which is read again on
     * every button press.
     */
    class Builder(val context: Context) {
        var autoDismiss = true
        var cancelable = true
        var canceledOnTouchOutside = true
        var title: String? = null
        var message: String? = null
        var positiveText: String? = null
        var positiveListener: PreferenceDialog.DismissListener? = null
        var neutralText: String? = null
        var neutralListener: PreferenceDialog.DismissListener? = null
        var negativeText: String? = null
        var negativeListener: PreferenceDialog.DismissListener? = null
        var headerImage: Drawable? = null
        /**
         * Any value other than 1 leaves the header without an image, so the default of 2 shows
         * only the background.
         */
        var headerType = 2
        /**
         * Used only when headerBackground is null; the default of 0 gives a fully transparent
         * colour drawable.
         */
        var headerColor = 0
        var headerBackground: Drawable? = null
        var customView: View? = null
        /**
         * Padding in pixels, applied only to customView.
         */
        var paddingLeft = 0
        var paddingRight = 0
        var paddingTop = 0
        var paddingBottom = 0
    }

    /**
     * Set by show() and null before then, so dismiss() does nothing until the dialog has been
     * shown.
     */
    private var dialog: AlertDialog? = null

    fun show(): MessageDialog {
        val context = builder.context
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val header = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            if (builder.headerType == 1) setImageDrawable(builder.headerImage)
            // headerBackground wins over headerColor; with neither set, the header is transparent
            // but still takes up its 140 dp.
            background = builder.headerBackground ?: ColorDrawable(builder.headerColor)
        }
        content.addView(header, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 140.dpToPx()))
        // The custom view's own padding is replaced by the builder's four values, which are 0 by
        // default.
        builder.customView?.let {
            it.setPadding(builder.paddingLeft, builder.paddingTop, builder.paddingRight, builder.paddingBottom)
            content.addView(it)
        }
        val alert = AlertDialog.Builder(context).setView(content).setCancelable(builder.cancelable)
        builder.title?.let { alert.setTitle(it) }
        builder.message?.let { alert.setMessage(it) }
        // The listeners are null here; the real ones are attached in the show listener below.
        builder.positiveText?.let { alert.setPositiveButton(it, null) }
        builder.neutralText?.let { alert.setNeutralButton(it, null) }
        builder.negativeText?.let { alert.setNegativeButton(it, null) }
        val shown = alert.create()
        shown.setCanceledOnTouchOutside(builder.canceledOnTouchOutside)
        // Runs after the dialog is shown, when getButton can return the buttons; listen skips any
        // button that comes back null.
        shown.setOnShowListener {
            listen(shown, AlertDialog.BUTTON_POSITIVE, builder.positiveListener, DialogResult.POSITIVE)
            listen(shown, AlertDialog.BUTTON_NEUTRAL, builder.neutralListener, DialogResult.NEUTRAL)
            listen(shown, AlertDialog.BUTTON_NEGATIVE, builder.negativeListener, DialogResult.NEGATIVE)
        }
        dialog = shown
        shown.show()
        return this
    }

    /**
     * The listener hears this dialog and the result first, and the dialog then closes only if
     * autoDismiss is true, so with autoDismiss off the listener must call dismiss() itself.
     */
    private fun listen(shown: AlertDialog, which: Int, listener: PreferenceDialog.DismissListener?, result: DialogResult) {
        shown.getButton(which)?.setOnClickListener {
            listener?.onDismiss(this, result)
            if (builder.autoDismiss) dismiss()
        }
    }

    override fun dismiss() {
        dialog?.dismiss()
    }
}
