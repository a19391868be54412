package ui.dialog2

import android.view.View
import androidx.preference.PreferenceManager
import app.download.DownloadPresenter
import app.download.ImageOptionAlertWithPrefs
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.main.player.PlayerControlView
import dialogs.ListFactory

class ActionClickListener(
    val target: Any?,
    val actionType: Int
) : View.OnClickListener {

    companion object {
        private const val CALLBACK = 0
        private const val IMAGE_OPTION = 1
        private const val DOWNLOAD_LIST = 2
    }

    override fun onClick(v: View) {
        // `target` must match `actionType`, or the cast throws ClassCastException.
        when (actionType) {
            IMAGE_OPTION -> {
                val inputView = (target as DownloadPresenter).inputView

                if (inputView != null) {
                    val preferences = PreferenceManager.getDefaultSharedPreferences(inputView.context)
                    // An unset flag reads as false, so the prompt shows until the flag is stored
                    // as true.
                    if (!preferences.getBoolean("show_next_image_prompt", false)) {
                        ListFactory.showDialog(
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
                val selected = dismiss.getContentSelector("tiktok.com")
                dismiss.repostToApp(selected)
            }
            // A null target makes the click do nothing.
            CALLBACK -> {
                @Suppress("UNCHECKED_CAST")
                val dismissCallback = target as (() -> Unit)?
                dismissCallback?.invoke()
            }
            else -> {
                val dismiss = target as PlayerControlView
                dismiss.playerManager.stop()

                val controlView = dismiss.parent as View
                controlView.visibility = View.GONE
            }
        }
    }


}
