/*
 * Closes a Material bottom sheet dialog when the back key is released and lets other key events go
 * on to the dialog's default handling.
 */
package app.listeners;

public final class BottomSheetKeyListener implements android.content.DialogInterface.OnKeyListener {

    public final com.google.android.material.bottomsheet.BottomSheetDialog dialog;

    public BottomSheetKeyListener(com.google.android.material.bottomsheet.BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    // consumes the release of the back key by dismissing the dialog
    @Override public final boolean onKey(android.content.DialogInterface dialogInterface, int i, android.view.KeyEvent keyEvent) {
        // Key code 4 is KEYCODE_BACK and action 1 is ACTION_UP, so only the release closes the
        // dialog. Returning false for the press and for other keys leaves them unhandled.
        androidx.appcompat.app.AppCompatDialog dialog = this.dialog; com.code.app.sheetview.SheetView.Companion companion = com.code.app.sheetview.SheetView.Companion; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "$this_apply"); boolean z = true; if (i == 4 && keyEvent.getAction() == 1) { dialog.dismiss(); } else z = false; return z;
    }
}
