/*
 * Stores the chosen items under the preference's key as their titles joined by commas, for example
 * "a,b", and applies the write asynchronously. Nothing is saved when the fragment has no shared
 * preferences.
 */
package com.code.app.view.more.settings

import androidx.preference.Preference
import ui.dialog.ListInputItem

class ListPreferenceSaver(private val fragment : SettingsActivity.SettingsFragment, private val preference : Preference) : (List<ListInputItem>) -> Unit {

    override fun invoke(it: List<ListInputItem>) {
        val preferences = fragment.preferenceManager.sharedPreferences
        if (preferences != null) {
            val editor = preferences.edit()
            editor.putString(preference.key, it.joinToString(",", transform = ValueSelector))
            editor.apply()
        }
    }
}
