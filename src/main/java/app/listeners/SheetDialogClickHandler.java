package app.listeners;

/**
 * Kind 0 expects a ug.g_2 and takes the callback from its d(). Other kinds expect the callback
 * itself. A null callback is skipped.
 */
public final class SheetDialogClickHandler implements android.content.DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    public SheetDialogClickHandler(Object target, int kind) {
        this.kind = kind; this.target = target;
    }

    @Override public final void onClick(android.content.DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0: { ug.g_2 pair = (ug.g_2) target; com.code.app.sheetview.SheetView.Companion companion = com.code.app.sheetview.SheetView.Companion; gh.DismissCallback callback = (gh.DismissCallback) pair.d(); if (callback != null) { callback.invoke(); } break; }
            default: { gh.DismissCallback callback = (gh.DismissCallback) target; if (callback != null) { callback.invoke(); } break; }
        }
    }
}
