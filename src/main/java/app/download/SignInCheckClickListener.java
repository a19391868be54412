/*
 * Decides what a click does from a shared signed-in flag. When the flag is false, the presenter
 * opens the content selector for the copied URL. When it is true, a logout confirmation alert is
 * shown. The flag and the URL both live in Ref holders shared with the code that created this
 * listener, so each click reads their current values.
 */
package app.download;

import android.view.ContextThemeWrapper;
import android.view.View;

import ui.ListFactory;
import androidx.fragment.app.FragmentActivity;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class SignInCheckClickListener implements View.OnClickListener {

    public final BooleanRef isSignedIn;
    public final DownloadPresenter presenter;
    public final FragmentActivity activity;
    public final ObjectRef copiedUrl;


    public SignInCheckClickListener(BooleanRef isSignedIn, DownloadPresenter presenter, FragmentActivity activity, ObjectRef copiedUrl) {
        this.isSignedIn = isSignedIn;
        this.presenter = presenter;
        this.activity = activity;
        this.copiedUrl = copiedUrl;
    }

    @Override
    public final void onClick(View view) {
        BooleanRef isSignedIn = this.isSignedIn;
        DownloadPresenter presenter1 = this.presenter;
        FragmentActivity activity1 = this.activity;
        ObjectRef copiedUrl1 = this.copiedUrl;

        Intrinsics.checkNotNullParameter(isSignedIn, "$isSignedIn");
        Intrinsics.checkNotNullParameter(presenter1, "this$0");
        Intrinsics.checkNotNullParameter(activity1, "$activity");
        Intrinsics.checkNotNullParameter(copiedUrl1, "$copiedUrl");


        // The copied URL may be null and is passed to showContentSelector as it is.
        if (!isSignedIn.element) {
            presenter1.showContentSelector(activity1, (String) copiedUrl1.element);
            return;
        }
        // The confirmation receives the same BooleanRef, so any value it stores there is what the
        // next click reads.
        ListFactory.alert(new ContextThemeWrapper(activity1, R.style.AppTheme_Alert), null, new LogoutConfirmDialog(presenter1, isSignedIn));
    }
}
