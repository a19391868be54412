/*
 * Handles a button press in the copied-URL dialog. It dismisses the presenter's dialogs and clears
 * the content source's session for the copied URL when one was captured. It then tells an optional
 * callback whether the input view is showing the fetch-error message, and may offer the rating
 * dialog. The URL sits in a shared ObjectRef, so the value used is whatever was last stored there,
 * not the value at construction.
 */
package app.download;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import app.filelist.ui.FileInfoListAdapter;
import callbacks.SelectionCallback;
import com.code.app.view.download.DownloadInputView;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class CopiedUrlDialogClickListener implements DialogInterface.OnClickListener {

    public final DownloadPresenter presenter;
    /**
     * Mutable holder shared with the code that built the dialog; its element may be null when no
     * URL was captured, and then no session is cleared.
     */
    public final ObjectRef copiedUrl;
    /**
     * Optional; when null, nothing is reported.
     */
    public final SelectionCallback callback;
    public final DownloadInputView contentView;
    public final FragmentActivity activity;

    public CopiedUrlDialogClickListener(DownloadPresenter presenter, ObjectRef copiedUrl, SelectionCallback callback, DownloadInputView contentView, FragmentActivity activity) {
        this.presenter = presenter;
        this.copiedUrl = copiedUrl;
        this.callback = callback;
        this.contentView = contentView;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DownloadPresenter presenter = this.presenter;
        ObjectRef copiedUrl = this.copiedUrl;
        SelectionCallback callback = this.callback;
        DownloadInputView contentView = this.contentView;
        FragmentActivity activity = this.activity;

        Intrinsics.checkNotNullParameter(presenter, "this$0");
        Intrinsics.checkNotNullParameter(copiedUrl, "$copiedUrl");
        Intrinsics.checkNotNullParameter(contentView, "$contentView");
        Intrinsics.checkNotNullParameter(activity, "$activity");

        // Dismissal comes first; the rating dialog below is only considered afterwards.
        presenter.dismissDialogs();
        String str = (String) copiedUrl.element;
        if (str != null) {
            presenter.getSocialInteractor().get().clearSession(str);
        }
        if (callback != null) {
            DownloadInputView inputView = presenter.inputView;
            TextView tvFileInfo;
            // Reports whether the input view currently shows the fetch error message
            boolean z = Intrinsics.areEqual((inputView == null || (tvFileInfo = inputView.getTvFileInfo()) == null) ?
                    null : tvFileInfo.getText(), presenter.getLangContext().getString(R.string.message_download_fetch_file_error));
            // Comparing with the localized error string means a missing input view, missing text
            // view or null text gives areEqual(null, message), which reports false.
            callback.onSelected(z);
        }
        FileInfoListAdapter fileInfoListAdapter = contentView.adapter;
        // The rating prompt is only considered when the content view's adapter exists and its
        // linkCopied flag is set.
        if (fileInfoListAdapter != null && fileInfoListAdapter.linkCopied) {
            presenter.maybeShowRatingDialog(activity);
        }
    }
}
