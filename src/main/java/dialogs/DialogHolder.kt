package dialogs

import android.app.Dialog

/** The one shared dialog that a close button cancels. */
object DialogHolder {
    @JvmField
    var dialog: Dialog? = null
}
