/*
 * Routes a click by actionType, casting target to the screen that kind expects: kind 1 uses a
 * DownloadPresenter's input view and a stored preference, kind 2 a DownloadListFragment. Any other
 * actionType leaves the click with no effect.
 */
package ui.dialog2

import android.view.View
import androidx.preference.PreferenceManager
import app.download.DownloadPresenter
import app.download.ImageOptionAlertWithPrefs
import com.code.app.view.download.DownloadListFragment
import ui.ListFactory

/**
 * Clicks of the download screens: the add-download dialog's image prompt (1) and the download
 * list's repost (2). They stood in ActionClickListener and come into the build with those screens.
 */
class DownloadScreenClickListener(
    val target: Any?,
    val actionType: Int
) : View.OnClickListener {

    companion object {
        private const val IMAGE_OPTION = 1
        private const val DOWNLOAD_LIST = 2
    }

    override fun onClick(v: View) {
        when (actionType) {
            IMAGE_OPTION -> {
                val inputView = (target as DownloadPresenter).inputView

                // With no input view the click does nothing, not even reading the preference.
                if (inputView != null) {
                    val preferences = PreferenceManager.getDefaultSharedPreferences(inputView.context)
                    // The preference defaults to false, so the alert shows until
                    // "show_next_image_prompt" is stored as true; from then on each click just
                    // moves to the next image.
                    if (!preferences.getBoolean("show_next_image_prompt", false)) {
                        ListFactory.alert(
                            inputView.context, null,
                            ImageOptionAlertWithPrefs(inputView, preferences)
                        )
                    } else {
                        inputView.advanceImageIndex()
                    }
                }
            }
            DOWNLOAD_LIST -> {
                val dismiss = target as DownloadListFragment
                // The selector looked up for "tiktok.com" is passed to the repost as it comes.
                val selected = dismiss.getContentSelector("tiktok.com")
                dismiss.repostToApp(selected)
            }
        }
    }
}
