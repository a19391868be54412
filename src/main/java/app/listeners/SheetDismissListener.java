/*
 * Reports a SheetView's dismissal to its dismissListener, together with the dismissedByUser flag,
 * and then drops the listener. Both kind branches run the same steps.
 */
package app.listeners;

public final class SheetDismissListener implements android.content.DialogInterface.OnDismissListener {

    public final int kind;
    public final com.code.app.sheetview.SheetView sheetView;

    public SheetDismissListener(com.code.app.sheetview.SheetView sheetView, int kind) {
        this.kind = kind; this.sheetView = sheetView;
    }

    @Override public final void onDismiss(android.content.DialogInterface dialogInterface) {
        switch (kind) {
            // Clearing dismissListener after the call makes it fire at most once per assignment,
            // so a later dismiss reports nothing until a new listener is set. The flag holds
            // whatever the click handlers left in it, which is true after an item click.
            case 0: { com.code.app.sheetview.SheetView sheetView = this.sheetView; com.code.app.sheetview.SheetView.Companion companion = com.code.app.sheetview.SheetView.Companion; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sheetView, "$this_apply"); kotlin.jvm.functions.Function2 dismissListener = sheetView.dismissListener; if (dismissListener != null) { dismissListener.invoke(dialogInterface, sheetView.dismissedByUser); } sheetView.dismissListener = null; break; }
            default: { com.code.app.sheetview.SheetView sheetView = this.sheetView; com.code.app.sheetview.SheetView.Companion companion = com.code.app.sheetview.SheetView.Companion; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sheetView, "$this_apply"); kotlin.jvm.functions.Function2 dismissListener = sheetView.dismissListener; if (dismissListener != null) { dismissListener.invoke(dialogInterface, sheetView.dismissedByUser); } sheetView.dismissListener = null; break; }
        }
    }
}
