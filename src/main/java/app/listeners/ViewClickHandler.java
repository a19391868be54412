package app.listeners;

/**
 * Kind 0 handles a selection in a sheet. Kind 2, or any other value, closes the sheet and finishes
 * MainActivity. (The download list's share click is ViewerShareClickHandler.)
 */
public final class ViewClickHandler implements android.view.View.OnClickListener {

    public final Object argument;
    public final int kind;
    public final Object target;

    public ViewClickHandler(Object target, Object argument, int kind) {
        this.kind = kind; this.target = target; this.argument = argument;
    }

    @Override public final void onClick(android.view.View view) {
        switch (kind) {
            // The callback, if any, runs first. dismissedByUser is set before dismiss(), so the dismiss
            // listener sees a user dismissal.
            case 0: { kotlin.jvm.functions.Function1 callback = (kotlin.jvm.functions.Function1) target; com.code.app.sheetview.SheetView sheetView = (com.code.app.sheetview.SheetView) argument; com.code.app.sheetview.SheetView.Companion companion = com.code.app.sheetview.SheetView.Companion; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sheetView, "$this_apply"); kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(view, "v"); if (callback != null) callback.invoke(view); sheetView.dismissedByUser = true; androidx.appcompat.app.AppCompatDialog dialog = sheetView.dialog; if (dialog != null) { dialog.dismiss(); } break; }
            default: { com.code.app.sheetview.SheetView sheetView = (com.code.app.sheetview.SheetView) argument; android.app.Activity mainActivity = (com.code.app.view.main.MainActivity) target; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sheetView, "$this_apply"); kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mainActivity, "this$0"); sheetView.dismissDialog(); mainActivity.finish(); break; }
        }
    }

    /**
     * Shortcut constructor for kind 2.
     */
    public ViewClickHandler(com.code.app.sheetview.SheetView sheetView, com.code.app.view.main.MainActivity mainActivity) {
        this.kind = 2; this.argument = sheetView; this.target = mainActivity;
    }
}
