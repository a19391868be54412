package summary

import androidx.preference.Preference

/** A preference whose summary is its value. */
class DelayedExecutor : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        preference.summary = newValue?.toString()
        return true
    }
}
