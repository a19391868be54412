package preferencelisteners

import androidx.preference.Preference
import app.util.AppUtils
import com.code.app.view.more.settings.SettingsActivity

/** The night-mode switch: the new value is kept and the settings screen starts again in its theme. */
class NightModeChangeListener(private val fragment: SettingsActivity.SettingsFragment) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        fragment.activity?.let {
            AppUtils.prepareThemeChange(it)
            it.window.decorView.post { it.recreate() }
        }
        return true
    }
}
