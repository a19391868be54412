/*
 * After a dialog closes, moves the bound download input view back one image and stores true under
 * "show_next_image_prompt" in the given preferences. It differs from the forward-moving listener
 * only in the direction the index moves.
 */
package app.download;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import com.code.app.view.download.DownloadInputView;

public final class DownloadInputSecondaryDismissListener implements DialogInterface.OnDismissListener {

    public final DownloadInputView inputView;
    public final SharedPreferences prefs;

    public DownloadInputSecondaryDismissListener(DownloadInputView downloadInputView, SharedPreferences sharedPreferences) {
        this.inputView = downloadInputView;
        this.prefs = sharedPreferences;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        DownloadInputView downloadInputView = this.inputView;
        SharedPreferences sharedPreferences = this.prefs;
        int i = DownloadInputView.DEFAULT_POSITION;
        Intrinsics.checkNotNullParameter(downloadInputView, "this$0");
        // The index moves before the preference write, so the view changes even if writing to the
        // preferences fails.
        downloadInputView.retreatImageIndex();
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "prefs");
        SharedPreferences.Editor edit = sharedPreferences.edit();
        Intrinsics.checkNotNullExpressionValue(edit, "editor");
        edit.putBoolean("show_next_image_prompt", true);
        // apply() writes asynchronously and does not report failure.
        edit.apply();
    }
}
