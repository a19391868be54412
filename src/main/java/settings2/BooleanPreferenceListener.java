/*
 * Reacts to a switch preference being changed: when the new value is Boolean true and the fragment
 * still has an activity, it shows a PreferImageSizeAlert through ListFactory.alert. Turning the
 * switch off shows nothing.
 */
package settings2;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.code.app.view.more.settings.PreferImageSizeAlert;
import com.code.app.view.more.settings.SettingsActivity;

import kotlin.jvm.internal.Intrinsics;
import ui.ListFactory;

public final class BooleanPreferenceListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.SettingsFragment fragment;

    public BooleanPreferenceListener(SettingsActivity.SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        SettingsActivity.SettingsFragment this$0 = this.fragment;
        int DEFAULT_FLAG = SettingsActivity.SettingsFragment.DEFAULT_FLAG;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(preference, "<anonymous parameter 0>");
        // A non-Boolean or null value maps to null and never matches TRUE.
        if (Intrinsics.areEqual((Object) obj instanceof Boolean ? (Boolean) obj : null, (Object) Boolean.TRUE)) {
            FragmentActivity activity = this$0.getActivity();
            if (activity != null) {
                ListFactory.alert(activity, null, new PreferImageSizeAlert(this$0));
            }
        }
        // Returning true in every case lets the preference store the new value.
        return true;
    }
}
