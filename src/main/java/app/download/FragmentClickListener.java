/*
 * Runs one fragment action per click, chosen by the type given at construction. Type 0 shows a
 * DownloadListFragment's usage dialog. Type 1 pops the back stack of a CongratulationFragment. Any
 * other value pops the back stack of a MoreTabFragment. The stored BaseFragment must be of the
 * class its type expects, or the cast throws at click time.
 */
package app.download;

import android.view.View;

import com.code.app.view.base.BaseFragment;
import com.code.app.view.download.DownloadListFragment;
import com.code.app.view.main.reward.CongratulationFragment;
import com.code.app.view.more.MoreTabFragment;
import kotlin.jvm.internal.Intrinsics;

public final class FragmentClickListener implements View.OnClickListener {

    /**
     * Every value other than 0 and 1 selects the MoreTabFragment branch.
     */
    public final int type;
    public final BaseFragment fragment;

    public FragmentClickListener(BaseFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {

        switch (type) {
            case 0:
                DownloadListFragment fragment1 = (DownloadListFragment) fragment;
                Intrinsics.checkNotNullParameter(fragment1, "this$0");
                fragment1.showUsageDialog();

                break;
            case 1:
                CongratulationFragment congratulationFragment = (CongratulationFragment) fragment;
                Intrinsics.checkNotNullParameter(congratulationFragment, "this$0");
                congratulationFragment.popBackStackIfNotEmpty();

                break;
            default:
                MoreTabFragment moreTabFragment = (MoreTabFragment) fragment;
                Intrinsics.checkNotNullParameter(moreTabFragment, "this$0");
                moreTabFragment.popBackStackIfNotEmpty();

                break;
        }
    }
}
