/*
 * Applies a language choice. The new value is read as a BCP 47 language tag and shown in readable
 * form as the preference summary. It is then set as the app locale on the hosting
 * SettingsActivity, which is recreated so its screens reload in that language.
 */
package settings2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.code.app.view.more.settings.SettingsActivity;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class LanguagePreferenceListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.SettingsFragment fragment;

    public LanguagePreferenceListener(SettingsActivity.SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        Fragment fragment2 = this.fragment;
        int DEFAULT_FLAG = SettingsActivity.SettingsFragment.DEFAULT_FLAG;
        Intrinsics.checkNotNullParameter(fragment2, "this$0");
        Intrinsics.checkNotNullParameter(preference, "pref");
        if (obj != null) {
            // For a value of "de" the summary reads "German" when the default locale is English,
            // since getDisplayName uses the default locale.
            Locale forLanguageTag = Locale.forLanguageTag(obj.toString());
            Intrinsics.checkNotNullExpressionValue(forLanguageTag, "forLanguageTag(it.toString())");
            preference.setSummary(forLanguageTag.getDisplayName());
            FragmentActivity activity = fragment2.getActivity();
            SettingsActivity settingsActivity = null;
            if (activity instanceof SettingsActivity) {
                settingsActivity = (SettingsActivity) activity;
            }
            if (settingsActivity != null) {
                settingsActivity.setAppLocale(forLanguageTag);
                settingsActivity.recreate();
            }
        }
        // A null value changes nothing yet is still accepted.
        return true;
    }
}
