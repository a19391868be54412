/*
 * Dialog result callback: a non-positive result asks the activity's ad manager to load the exit
 * ad, and a positive result does nothing.
 */
package app.view.firstopen

import android.content.DialogInterface
import com.code.app.view.main.MainActivity

class ExitDialogConfirmHandler(
    @Suppress("CanBePrimaryConstructorProperty")
    private val activity: MainActivity
) : Function2<DialogInterface?, Boolean, Unit> {
    override fun invoke(dialog: DialogInterface?, positive: Boolean) {
        if (!positive) {
            activity.adManager.get().loadExitAd()
        }
    }
}
