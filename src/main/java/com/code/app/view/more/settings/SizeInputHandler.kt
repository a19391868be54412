/*
 * Takes text typed for a size setting in megabytes, stores it in bytes under the preference key
 * and shows it as the summary. Null input is ignored.
 */
package com.code.app.view.more.settings

import androidx.preference.Preference
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import app.media3.ActivityUtils

class SizeInputHandler(private val fragment : SettingsActivity.SettingsFragment, private val preference : Preference) : (String?) -> Unit {

    override fun invoke(it: String?) {
        if (it != null) {
            // Unparsable text becomes -1 and, like "-5", ends in the error toast. An input of "10"
            // stores 10 * 1048576 = 10485760 bytes.
            val number = it.toLongOrNull() ?: -1L
            if (number >= 0L) {
                val preferences = fragment.preferenceManager.sharedPreferences
                if (preferences != null) {
                    val editor = preferences.edit()
                    editor.putLong(preference.key, fragment.BYTES_PER_MB * number)
                    editor.apply()
                }
                preference.summary = "$number MB"
            } else {
                val activity = fragment.activity
                if (activity != null) {
                    ActivityUtils.showToast(activity, R.string.error_input_number, 0)
                }
            }
        }
    }
}
