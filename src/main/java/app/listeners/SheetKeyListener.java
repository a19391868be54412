/*
 * Lets the back key close a SheetView through its own dismissDialog() and leaves other key events
 * to the dialog.
 */
package app.listeners;

public final class SheetKeyListener implements android.content.DialogInterface.OnKeyListener {

    public final com.code.app.sheetview.SheetView sheetView;

    public SheetKeyListener(com.code.app.sheetview.SheetView sheetView) {
        this.sheetView = sheetView;
    }

    // consumes the release of the back key by dismissing the sheet
    @Override public final boolean onKey(android.content.DialogInterface dialogInterface, int i, android.view.KeyEvent keyEvent) {
        // Key 4 is KEYCODE_BACK and action 1 is ACTION_UP. Only that release returns true; the
        // press and every other key return false and go on to default handling.
        com.code.app.sheetview.SheetView sheetView = this.sheetView; com.code.app.sheetview.SheetView.Companion companion = com.code.app.sheetview.SheetView.Companion; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sheetView, "$this_apply"); boolean z = true; if (i == 4 && keyEvent.getAction() == 1) { sheetView.dismissDialog(); } else z = false; return z;
    }
}
