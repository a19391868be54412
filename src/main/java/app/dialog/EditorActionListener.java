/*
 * Submits a dialog's text field when the keyboard's Done action fires. The typed text is trimmed
 * of leading and trailing characters at or below ' ' and passed to the callback, and then the
 * dialog held in the first array slot is dismissed. Any other editor action returns false, so the
 * default handling still runs.
 */
package app.dialog;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    /**
     * Only slot 0 is read, and it is read when the action fires rather than at construction, so
     * the dialog can be stored after this listener is made.
     */
    public final AlertDialog[] dialogs;
    public final Function1 callback;
    public final EditText input;

    public EditorActionListener(AlertDialog[] dialogArray, Function1 selectionCallback, EditText editText) {
        this.dialogs = dialogArray;
        this.callback = selectionCallback;
        this.input = editText;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        AlertDialog[] dialogArray = this.dialogs;
        Function1 selectionCallback = this.callback;
        EditText editText = this.input;
        // 6 is EditorInfo.IME_ACTION_DONE.
        if (actionId != 6) {
            return false;
        }
        // While slot 0 is null, the Done action is still consumed, but nothing is reported and
        // nothing is dismissed.
        if (dialogArray[0] != null) {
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
                // Example: for "  ab \n", start moves to 2 and end to 3, giving "ab". An all-blank
                // input ends with start past end and yields an empty string.
                selectionCallback.invoke(text.subSequence(start, end + 1).toString());
            }
            AppCompatDialog dialog = dialogArray[0];
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        return true;
    }
}
