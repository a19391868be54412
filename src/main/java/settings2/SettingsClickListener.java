/*
 * Handles clicks on two settings rows, chosen by the action code given at construction. Action 0
 * opens a directory picker: it gets a StorageHandler for the activity, hands it to the activity as
 * a ResultCallback, roots it at external storage, and passes a StorageCallback wrapping a
 * DownloadLocationListener to receive the result. Every other code opens a numeric input dialog
 * for the low space warning, prefilled from the stored value and answered by SizeInputHandler.
 */
package settings2;

import android.content.SharedPreferences;
import android.os.Environment;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.code.app.view.more.settings.DownloadLocationListener;
import com.code.app.view.more.settings.SettingsActivity;
import com.code.app.view.more.settings.SizeInputHandler;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

import callback.StorageCallback;
import app.dialog.InputDialogsKt;
import app.flavor.ResultCallback;
import kotlin.jvm.internal.Intrinsics;
import dalraria.StorageHandler;
import dalraria.StorageManager2;
import dalraria.StorageRouter;

public final class SettingsClickListener implements Preference.OnPreferenceClickListener {
    public final int action;
    public final SettingsActivity.SettingsFragment fragment;

    public SettingsClickListener(SettingsActivity.SettingsFragment settingsFragment, int i) {
        this.action = i;
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        boolean handled = true;
        // action 0 picks the storage location, any other value edits the low space warning
        switch (this.action) {
            case 0: {
                SettingsActivity.SettingsFragment this$0 = this.fragment;
                int DEFAULT_FLAG = SettingsActivity.SettingsFragment.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(preference, "it");
                FragmentActivity activity = this$0.getActivity();
                // With no attached activity the click is reported as unhandled and nothing opens.
                if (activity == null) {
                    handled = false;
                } else {
                    DownloadLocationListener listener = new DownloadLocationListener(preference, activity, this$0);
                    // The activity must implement ResultCallback and the handler must be a
                    // StorageRouter, since both are cast before the picker opens; otherwise a
                    // ClassCastException is thrown.
                    StorageHandler handler = StorageManager2.INSTANCE.getHandler(activity);
                    ((ResultCallback) activity).onResult(handler);
                    // The picker starts at the root of external storage.
                    String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    Intrinsics.checkNotNullExpressionValue(absolutePath, "getExternalStorageDirectory().absolutePath");
                    ((StorageRouter) handler).initWith(activity, absolutePath);
                    // The picker asks for write access, the default of pickDirectory.
                    handler.pickDirectory(activity, null, true, new StorageCallback(handler, activity, listener));
                }
                return handled;
            }
            default: {
                SettingsActivity.SettingsFragment this$0 = this.fragment;
                int DEFAULT_FLAG = SettingsActivity.SettingsFragment.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(preference, "it");
                FragmentActivity activity = this$0.getActivity();
                SharedPreferences preferences = this$0.getPreferenceManager().getSharedPreferences();
                // The prefill is the long stored under this preference's key, or maxFileSize when
                // it is unset or there are no shared preferences, divided by BYTES_PER_MB with
                // integer division, so a remainder is dropped: 2,500 over a divisor of 1,000 shows
                // 2.
                InputDialogsKt.showInputDialog(activity, R.string.pref_title_low_space_warning, R.string.message_low_space_input,
                        R.string.hint_low_space_warning, 2,
                        String.valueOf((preferences != null ? preferences.getLong(preference.getKey(), this$0.maxFileSize) : this$0.maxFileSize) / this$0.BYTES_PER_MB),
                        new SizeInputHandler(this$0, preference));
                return true;
            }
        }
    }
}
