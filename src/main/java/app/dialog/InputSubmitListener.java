package app.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

import callbacks.SelectionCallback;

import kotlin.jvm.internal.Intrinsics;

/**
 * Sends the trimmed text of the input to the callback when a dialog button is clicked. A null
 * callback makes the click do nothing.
 */
public final class InputSubmitListener implements DialogInterface.OnClickListener {
    public final SelectionCallback callback;
    public final EditText input;

    public InputSubmitListener(SelectionCallback selectionCallback, EditText editText) {
        this.callback = selectionCallback;
        this.input = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SelectionCallback selectionCallback = this.callback;
        EditText editText = this.input;
        if (selectionCallback != null) {
            String text = editText.getText().toString();
            int end = text.length() - 1;
            int start = 0;
            boolean atEnd = false;
            // Trims characters up to ' ' from both ends of the input.
            while (start <= end) {
                boolean blank = false;
                // Leading characters up to ' ' are skipped first, then trailing ones. "  ab "
                // gives "ab". All-blank input pushes start past end.
                if (Intrinsics.compare((int) text.charAt(!atEnd ? start : end), 32) <= 0) {
                    blank = true;
                }
                if (!atEnd) {
                    if (!blank) {
                        atEnd = true;
                    } else {
                        start++;
                    }
                } else if (!blank) {
                    break;
                } else {
                    end--;
                }
            }
            // For empty or all-blank input, start is end + 1, so an empty string is sent, never
            // null.
            selectionCallback.onSelected(text.subSequence(start, end + 1).toString());
        }
    }
}
