/*
 * Reports a closed dialog as no choice: when the dialog is dismissed, the stored callback, if one
 * was given, is invoked with null instead of a string.
 */
package app.dialog;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final Function1 callback;

    public DismissListener(Function1 selectionCallback) {
        this.callback = selectionCallback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Function1 selectionCallback = this.callback;
        if (selectionCallback != null) {
            selectionCallback.invoke((String) null);
        }
    }
}
