package app.listeners;

/**
 * Kind 0 expects a Pair and takes the callback from its second slot. Other kinds expect the callback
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
            case 0: { kotlin.Pair pair = (kotlin.Pair) target; com.code.app.sheetview.SheetView.Companion companion = com.code.app.sheetview.SheetView.Companion; kotlin.jvm.functions.Function0 callback = (kotlin.jvm.functions.Function0) pair.getSecond(); if (callback != null) { callback.invoke(); } break; }
            default: { kotlin.jvm.functions.Function0 callback = (kotlin.jvm.functions.Function0) target; if (callback != null) { callback.invoke(); } break; }
        }
    }
}
