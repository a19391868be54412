/*
 * Routes a click to one of three actions chosen by the type given at construction, casting the
 * untyped target to the class that action needs. Type 0 shows the login-required alert over a
 * FragmentActivity. Type 1 either steps a DownloadPresenter's input view back one image or opens
 * an image-option alert. Any other value opens a DownloadListFragment's usage dialog. A target of
 * the wrong class fails with ClassCastException only when the click happens.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.view.View;

import ui.ListFactory;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import com.code.app.view.download.DownloadInputView;
import com.code.app.view.download.DownloadListFragment;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;
import kotlin.jvm.internal.Intrinsics;

public final class ClickActionListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; every value other than 0 and 1 falls to the usage-dialog
     * branch.
     */
    public final int type;
    /**
     * Must be a FragmentActivity for type 0, a DownloadPresenter for type 1 and a
     * DownloadListFragment otherwise.
     */
    public final Object target;

    public ClickActionListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {

        switch (type) {
            case 0:
                FragmentActivity activity = (FragmentActivity) target;
                Intrinsics.checkNotNullParameter(activity, "$activity");
                // The ContextThemeWrapper makes the alert use the app's alert style rather than
                // the activity's own theme.
                ListFactory.alert(new ContextThemeWrapper(activity, R.style.AppTheme_Alert), null, LoginRequiredAlertKt.getLoginRequiredAlert());
                break;
            case 1:
                DownloadPresenter downloadPresenter = (DownloadPresenter) target;
                Intrinsics.checkNotNullParameter(downloadPresenter, "this$0");
                DownloadInputView downloadInputView = downloadPresenter.inputView;
                // A presenter with no input view attached ignores the click.
                if (downloadInputView == null) {
                    return;
                }
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(downloadInputView.getContext());
                // The flag defaults to false, so until true is stored the click opens an alert
                // built from the view and these preferences. Once the flag reads true, the click
                // steps back directly.
                boolean z = defaultSharedPreferences.getBoolean("show_next_image_prompt", false);
                if (z) {
                    downloadInputView.retreatImageIndex();
                } else {
                    Context context = downloadInputView.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "context");
                    ListFactory.alert(context, null, new ImageOptionAlertWithPrefsAlt(downloadInputView, defaultSharedPreferences));
                }
                break;
            default:
                DownloadListFragment downloadListFragment = (DownloadListFragment) target;
                Intrinsics.checkNotNullParameter(downloadListFragment, "this$0");
                downloadListFragment.showUsageDialog();
                break;
        }
    }
}
