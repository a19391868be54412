package app.listeners;

/**
 * Kind 0 runs the callback in the second slot of a Pair. Other kinds pass Boolean.FALSE to a selection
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
            case 0: { kotlin.Pair pair = (kotlin.Pair) this.target; com.code.app.sheetview.SheetView.Companion companion = com.code.app.sheetview.SheetView.Companion; kotlin.jvm.functions.Function0 callback = (kotlin.jvm.functions.Function0) pair.getSecond(); if (callback != null) { callback.invoke(); } break; }
            default: { kotlin.jvm.functions.Function1 callback = (kotlin.jvm.functions.Function1) this.target; if (callback != null) { callback.invoke(Boolean.FALSE); } break; }
        }
    }
}
