package app.listeners;

/**
 * Kind 0 runs the callback from d() of a ug.g_2. Other kinds pass Boolean.FALSE to a selection
 * callback. Null callbacks are ignored.
 */
public final class SheetButtonHandler implements android.content.DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    public SheetButtonHandler(Object target, int kind) {
        this.kind = kind; this.target = target;
    }

    @Override public final void onClick(android.content.DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0: { ug.g_2 pair = (ug.g_2) this.target; com.code.app.sheetview.SheetView.Companion companion = com.code.app.sheetview.SheetView.Companion; gh.DismissCallback callback = (gh.DismissCallback) pair.d(); if (callback != null) { callback.invoke(); } break; }
            default: { gh.SelectionCallback callback = (gh.SelectionCallback) this.target; if (callback != null) { callback.invoke(Boolean.FALSE); } break; }
        }
    }
}
