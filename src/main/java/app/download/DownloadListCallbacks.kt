package app.download

import android.content.SharedPreferences
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.flavor.ResultCallback
import com.code.app.downloader.model.FileInfo
import com.code.app.view.download.DownloadListFragment
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import dalraria.StorageManager2
import ui.dialog2.DialogBuilder

/** After a rescan of a file into the gallery: the message that it is there. */
class GalleryResyncCallback(private val fragment: DownloadListFragment) : () -> Unit {
    override fun invoke() {
        fragment.context?.let { ui.ListFactory.alert(it, R.style.AppTheme_Alert) { messageId = R.string.message_resync_gallery_done; setPositiveButton(R.string.btnOk, null) } }
    }
}

/** The wallpaper's waiting dialog's cancel: the dialog closes, the wallpaper is still set. */
object CancelLoadingAction : () -> Unit {
    override fun invoke() {}
}

/** The reward button when no reward time is set yet: after the gift box info, the reward ad. */
class TwitchService(private val fragment: DownloadListFragment) : () -> Unit {
    override fun invoke() = fragment.showRewardAd()
}

/** The picked download folder (a tree Uri or a path) becomes the download location. */
class StoragePickCallback(private val fragment: DownloadListFragment, private val activity: FragmentActivity) : (String?) -> Unit {
    override fun invoke(folder: String?) {
        folder ?: return
        fragment.viewModel.preferences.edit().putString(activity.getString(R.string.pref_key_download_location), folder).apply()
        fragment.checkFreeSpace()
    }
}

/** "Download copied links automatically": the setting is turned on. */
class EnableAutoUrlCopyClick(private val preferences: SharedPreferences, private val fragment: DownloadListFragment) : (View) -> Unit {
    override fun invoke(v: View) {
        preferences.edit().putBoolean(fragment.getString(R.string.pref_key_download_auto_url_copied), true).apply()
    }
}

/** "Don't download automatically": the setting stays off and is not asked again. */
class DisableAutoUrlCopyClick(private val preferences: SharedPreferences, private val fragment: DownloadListFragment) : (View) -> Unit {
    override fun invoke(v: View) {
        preferences.edit().putBoolean(fragment.getString(R.string.pref_key_download_auto_url_copied), false)
            .putBoolean(fragment.getString(R.string.pref_key_download_auto_url_copied_ask), true).apply()
    }
}

/** When the auto-download question closes, the typed link goes to the add-download dialog. */
class ConfirmCopiedUrlAction(private val fragment: DownloadListFragment, private val text: String) : (android.content.DialogInterface?, Boolean) -> Unit {
    override fun invoke(dialog: android.content.DialogInterface?, byUser: Boolean) {
        fragment.showUrlPrefill(text)
    }
}

/** The one-time notice that downloads are kept in the app's download folder. */
object StoragePrivacyDialog : (DialogBuilder) -> Unit {
    override fun invoke(builder: DialogBuilder) {
        builder.messageId = R.string.message_storage_privacy
        builder.setPositiveButton(R.string.btn_got_it, null)
    }
}

/** Asks before signing out of the link's site; signing out clears its session. */
class LogoutConfirmDialog(private val presenter: DownloadPresenter, private val signedIn: kotlin.jvm.internal.Ref.BooleanRef) : (DialogBuilder) -> Unit {
    override fun invoke(builder: DialogBuilder) {
        builder.messageId = R.string.message_confirm_logout
        builder.setPositiveButton(R.string.btnOk) {
            presenter.inputView?.etDownloadURL?.text?.toString()?.let { presenter.getSocialInteractor().get().clearSession(it) }
            signedIn.element = false
        }
    }
}

/** The folder sheet's "Select a folder": the folder picker, then the downloads go there. */
class StorageAccessAction(private val presenter: DownloadPresenter, private val activity: FragmentActivity, private val files: List<FileInfo>) : (View) -> Unit {
    override fun invoke(v: View) {
        val handler = StorageManager2.getHandler(activity)
        (activity as? ResultCallback)?.onResult(handler)
        handler.pickDirectory(activity, null, true, SaveDownloadsAction(presenter, files, activity))
    }
}

/** The folder sheet's "Default folder". */
class SortByOrderClick(private val presenter: DownloadPresenter, private val files: List<FileInfo>, private val activity: FragmentActivity) : (View) -> Unit {
    override fun invoke(v: View) = presenter.requestFolderAndDownload(files, presenter.getDownloadLocation(), activity)
}

/** The folder sheet's "Recent folder". */
class SortByFieldClick(private val presenter: DownloadPresenter, private val files: List<FileInfo>, private val activity: FragmentActivity) : (View) -> Unit {
    override fun invoke(v: View) = presenter.requestFolderAndDownload(files, presenter.getRecentLocation(), activity)
}
