package app.dialog;

import android.content.DialogInterface;

import callbacks.SelectionCallback;

/**
 * Sends null to the callback on every dismissal, so callers must treat null as "no text".
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final SelectionCallback callback;

    public DismissListener(SelectionCallback selectionCallback) {
        this.callback = selectionCallback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        SelectionCallback selectionCallback = this.callback;
        if (selectionCallback != null) {
            selectionCallback.onSelected((String) null);
        }
    }
}
