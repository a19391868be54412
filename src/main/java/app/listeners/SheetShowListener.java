/*
 * When a SheetView's bottom sheet dialog appears, decides whether to open it fully by comparing
 * the view's measured height with the display height.
 */
package app.listeners;

public final class SheetShowListener implements android.content.DialogInterface.OnShowListener {

    public final com.google.android.material.bottomsheet.BottomSheetDialog dialog;
    public final com.code.app.sheetview.SheetView sheetView;

    public SheetShowListener(com.code.app.sheetview.SheetView sheetView, com.google.android.material.bottomsheet.BottomSheetDialog dialog) {
        this.sheetView = sheetView; this.dialog = dialog;
    }

    // expands the sheet when its content takes less than half of the screen height
    @Override public final void onShow(android.content.DialogInterface dialogInterface) {
        // State 3 is BottomSheetBehavior.STATE_EXPANDED. With a 2000 px display the cutoff is 1000
        // px: a 900 px sheet opens expanded, while a 1200 px one keeps the behavior's default
        // state.
        android.view.View sheetView = this.sheetView; com.google.android.material.bottomsheet.BottomSheetDialog dialog = this.dialog; com.code.app.sheetview.SheetView.Companion companion = com.code.app.sheetview.SheetView.Companion; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sheetView, "$this_apply"); kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "$this_apply$1"); int heightPixels = sheetView.getResources().getDisplayMetrics().heightPixels; if (sheetView.getMeasuredHeight() < heightPixels / 2) { dialog.getBehavior().setState(3); }
    }
}
