/*
 * Handles two clicks from a DownloadListFragment, chosen by type. Type 0 closes the open media
 * viewer, if any. Any other value acts on the text in the etInput field. If auto-download-on-copy
 * is on, or the ask-on-copy preference is on, the text goes straight to the URL prefill. Otherwise
 * a sheet asks whether copied links should download automatically, and the captured text is handed
 * to the sheet's show call.
 */
package app.download;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceManager;
import app.player.holder.MediaItem;
import com.code.app.sheetview.SheetView;
import com.code.app.view.download.DownloadListFragment;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;
import kotlin.jvm.internal.Intrinsics;
import viewer.MediaViewer;

public final class DownloadListClickListener implements View.OnClickListener {

    public final int type;
    public final DownloadListFragment fragment;

    public DownloadListClickListener(DownloadListFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }


    @Override
    public final void onClick(View view) {

        switch (type) {
            case 0:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                MediaViewer<MediaItem> mediaViewer = fragment.viewer;
                // A null viewer means none is open, so there is nothing to close.
                if (mediaViewer == null) {
                    return;
                }
                mediaViewer.close();
                return;
            default:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext());
                boolean z2 = preferences.getBoolean(fragment.getString(R.string.pref_key_download_auto_url_copied), true);
                boolean z3 = preferences.getBoolean(fragment.getString(R.string.pref_key_download_auto_url_copied_ask), false);
                // The text is captured before the sheet opens, so the action passed to show works
                // with the input as it was at click time.
                String obj = ((EditText)fragment.findCachedView(R.id.etInput)).getText().toString();
                // Because the auto flag defaults to true, the sheet only appears after that
                // preference has been stored as false while the ask flag is also false.
                if (z2 || z3) {
                    fragment.showUrlPrefill(((EditText)fragment.findCachedView(R.id.etInput)).getText().toString());
                    return;
                }
                // Ask once whether copied links should start downloading automatically
                SheetView create = SheetView.Companion.create(fragment.requireActivity());
                create.setMessageRes(R.string.message_ask_auto_start_download_copied_url, false);
                // Both answer buttons are built from the same preferences and fragment, with the
                // download choice listed first.
                create.setTitle(R.string.btn_auto_download, R.drawable.ic_download_black_20dp, false, null, new EnableAutoUrlCopyClick(preferences, fragment));
                create.setTitle(R.string.btn_no_auto_download, R.drawable.ic_close_24px, false, null, new DisableAutoUrlCopyClick(preferences, fragment));
                create.addSpace();
                create.show(new ConfirmCopiedUrlAction(fragment, obj));
        }
    }
}
