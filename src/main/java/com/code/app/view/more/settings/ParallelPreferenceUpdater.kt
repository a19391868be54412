/*
 * Callback that receives a download summary and writes the requested parallel flag to the
 * fragment's shared preferences only when downloaded equals downloadSize, then mirrors the flag on
 * the preference if it is a switch.
 */
package com.code.app.view.more.settings

import androidx.core.content.edit
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.code.app.downloader.model.DownloadSummary
import ui.ListFactory

internal class ParallelPreferenceUpdater(
    private val fragment: SettingsActivity.SettingsFragment,
    private val pref: Preference,
    private val isParallel: Boolean
) : Function1<DownloadSummary, Unit> {

    override fun invoke(summary: DownloadSummary) {
        // Any gap between the two values, for example 100 against 40, shows the segments alert and
        // keeps the old setting.
        if (summary.downloadSize != summary.downloaded) {
            fragment.context?.let {
                ListFactory.alert(it, null, ParallelSegmentsAlert)
            }
            return
        }

        //update preference value
        fragment.preferenceSource.sharedPreferences?.edit { putBoolean(pref.key, isParallel) }

        (pref as? SwitchPreference)?.isChecked = isParallel
    }
}
