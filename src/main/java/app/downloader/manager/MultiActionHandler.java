package app.downloader.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import app.media3.ActivityUtils;
import kotlin.jvm.functions.Function1;
import recycler.ItemAdapter;
import session.SignInSession;
import ui.dialog.ListInputAdapter;

import com.code.app.view.more.settings.SettingsActivity;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

import java.util.List;

/**
 * One class for several callbacks: mode 1 is the whitelist dialog's row button (the row goes and
 * the rest of the list is saved), mode 2 the clear-sign-in preference (the sites' sign-in session
 * goes and a toast says so); first/second must hold the types that branch casts to.
 */
public final class MultiActionHandler implements ItemAdapter.OnItemChildClickListener, Preference.OnPreferenceClickListener {
    public final int mode;

    public final Object first;

    public final Object second;

    public MultiActionHandler(Object object, Object object2, int n2) {
        this.mode = n2;
        this.first = object;
        this.second = object2;
    }

    @Override
    public final void onItemChildClick(ItemAdapter itemAdapter, View view, int n2) {
        Function1 onSaveChanged = (Function1) this.first;
        ItemAdapter itemAdapter2 = (ListInputAdapter) this.second;
        // Only the action button removes a row.
        if (view.getId() == R.id.ibAction) {
            itemAdapter.data.remove(n2);
            int n3 = n2 + 0;
            itemAdapter.notifyItemRemoved(n3);
            itemAdapter.onDataSizeChanged(0);
            // Rebinds the rows after the removed one so their positions update. For example, with
            // 5 rows, removing index 1 leaves 4 rows, and rows 1..3 change.
            itemAdapter.notifyItemRangeChanged(n3, itemAdapter.data.size() - n3);
            // The callback receives the second adapter's data, not the clicked adapter's.
            List list = itemAdapter2.data;
            onSaveChanged.invoke(list);
        }
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Fragment settingsFragment = (SettingsActivity.SettingsFragment) this.first;
        Preference clearPreference = (Preference) this.second;
        SignInSession.Clearer clearer = SignInSession.Clearer.INSTANCE;
        // requireContext throws if the fragment is not attached.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settingsFragment.requireContext());
        clearer.clear(preferences);
        Context context = clearPreference.getContext();
        if (context != null) {
            ActivityUtils.showToast(context, R.string.message_cleared_sign_in_session, 0);
        }
        // Returning true marks the click as handled.
        return true;
    }
}
