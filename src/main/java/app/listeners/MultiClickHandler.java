/*
 * Handles clicks for two unrelated screens, chosen by the kind code: kind 0 closes a sheet after
 * an item click and kind 1 retries a download from the typed URL. target and argument are cast per
 * kind, so the constructor's pair must match it. Any other kind does nothing.
 */
package app.listeners;

public final class MultiClickHandler implements android.view.View.OnClickListener {

    public final Object argument;
    public final int kind;
    public final Object target;

    public MultiClickHandler(Object target, Object argument, int kind) {
        this.kind = kind; this.target = target; this.argument = argument;
    }

    @Override public final void onClick(android.view.View view) {
        switch (kind) {
            // The callback runs before the dialog closes. dismissedByUser is set before dismiss()
            // so the sheet's dismiss listener reports a user dismissal; a null dialog skips
            // dismiss but the flag is still set.
            case 0: { kotlin.jvm.functions.Function1 callback = (kotlin.jvm.functions.Function1) this.target; com.code.app.sheetview.SheetView sheetView = (com.code.app.sheetview.SheetView) this.argument; com.code.app.sheetview.SheetView.Companion companion = com.code.app.sheetview.SheetView.Companion; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sheetView, "$this_apply"); if (callback != null) { kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(view, "v"); callback.invoke(view); } sheetView.dismissedByUser = true; androidx.appcompat.app.AppCompatDialog dialog = sheetView.dialog; if (dialog != null) { dialog.dismiss(); } break; }
            // A YouTube URL gets a message instead, and an empty field does nothing. Otherwise the
            // file list is cleared before processUrl starts over, and a short toast confirms the
            // retry.
            case 1: { com.code.app.view.download.DownloadInputView contentView = (com.code.app.view.download.DownloadInputView) this.target; app.download.DownloadPresenter presenter = (app.download.DownloadPresenter) this.argument; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(contentView, "$contentView"); kotlin.jvm.internal.Intrinsics.checkNotNullParameter(presenter, "this$0"); String url = contentView.getEtDownloadURL().getText().toString(); if (presenter.isYoutubeUrl(url)) { presenter.showYoutubeUnsupported(url); } else { boolean z = true; if (!(url.length() > 0)) z = false; if (z) { com.code.app.view.download.DownloadInputView inputView = presenter.inputView; if (inputView != null) { inputView.clearFileList(); } presenter.processUrl(url); android.widget.Toast.makeText(presenter.getContext(), com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.message_retrying, 0).show(); } } break; }
        }
    }
}
