/*
 * Handles a dialog button click by passing the text field's contents to the stored callback,
 * trimmed of leading and trailing characters at or below ' '. The button index is ignored, so
 * every button that uses this listener gives the same result.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class InputSubmitListener implements DialogInterface.OnClickListener {
    public final Function1 callback;
    public final EditText input;

    public InputSubmitListener(Function1 selectionCallback, EditText editText) {
        this.callback = selectionCallback;
        this.input = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Function1 selectionCallback = this.callback;
        EditText editText = this.input;
        // Without a callback, the click does nothing here.
        if (selectionCallback != null) {
            String text = editText.getText().toString();
            int end = text.length() - 1;
            int start = 0;
            boolean atEnd = false;
            // Trims characters up to ' ' from both ends of the input.
            while (start <= end) {
                boolean blank = false;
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
            // Example: for "\tname  ", start ends at 1 and end at 4, so "name" is passed. A blank
            // input passes an empty string, never null.
            selectionCallback.invoke(text.subSequence(start, end + 1).toString());
        }
    }
}
