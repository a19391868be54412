package preferencelisteners

import androidx.preference.Preference
import app.service.command.ClearAllCommand
import com.code.app.view.more.settings.ParallelPreferenceUpdater
import com.code.app.view.more.settings.SettingsActivity

/**
 * The parallel-segments switch: the download service says whether downloads run, and
 * ParallelPreferenceUpdater stores the value or refuses it; the switch itself waits for that.
 */
class ParallelSegmentsChangeListener(private val fragment: SettingsActivity.SettingsFragment) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        fragment.downloader.fetchSummary(ParallelPreferenceUpdater(fragment, preference, newValue == true))
        // The service answers message 28 (ClearAllCommand) with the summary.
        fragment.downloader.dispatch(ClearAllCommand())
        return false
    }
}
