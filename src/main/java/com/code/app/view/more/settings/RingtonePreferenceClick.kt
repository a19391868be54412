package com.code.app.view.more.settings

import androidx.preference.Preference

/**
 * A ringtone preference's click: the ringtone picker opens with [requestCode] (1234 for a
 * finished download, 1235 for a failed one). It stood in CallbackDispatcher (tag 3) and in
 * app.codec.ActionDispatcher.
 */
class RingtonePreferenceClick(val target: Any, val requestCode: Int) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(param: Preference): Boolean {
        return (target as SettingsActivity.SettingsFragment).pickRingtone(param, requestCode)
    }
}
