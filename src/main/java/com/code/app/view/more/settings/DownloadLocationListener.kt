/*
 * Callback that receives a chosen download folder path, shows it as the preference summary and
 * saves it in default shared preferences under the download-location key.
 */
package com.code.app.view.more.settings

import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

internal class DownloadLocationListener(
    private val preference: Preference,
    private val activity: FragmentActivity,
    private val fragment: SettingsActivity.SettingsFragment
) :
    Function1<String?, Unit> {
    override fun invoke(path: String?) {
        // A null or empty path leaves both the summary and the stored value untouched.
        if (path.isNullOrEmpty()) return

        preference.summary = path
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putString(fragment.getString(R.string.pref_key_download_location), path).apply()
    }
}
