/*
 * Runs the download list fragment's data setup, but only while the fragment is still attached. It
 * first gives the adapter its ad binder and click handlers, observes the view model's reset data,
 * passes the fragment's listeners to the view model and reloads. It then refreshes the filter and
 * sort icons, disposes the current disposable and makes sure the download folder exists before
 * polling starts. Last, a MainActivity host either handles its intent or shows home.
 */
package app.download

import app.ads.slot.AdBinder
import app.download.DownloadRowClickHandler as ActionDispatcher
import app.promo.FileUtils
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.main.MainActivity
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import java.io.File

/** Bound reference to the fragment's `bindData`. */
class BindDataAction(private val fragment: DownloadListFragment) : Function0<Unit> {
    override operator fun invoke() {
        with(fragment) {
            // If the fragment is being removed, is detached or has no activity, nothing at all
            // happens.
            if (!isRemoving && !isDetached && activity != null) {
                adapter?.apply {
                    adBinder = AdBinder(adManager.get())
                    clickHandler = DownloadListClickHandler(this@with)
                    actionHandler = ActionDispatcher(this@with, 2)
                }
                viewModel.reset.observe(this, DownloadListObserver(this))
                // The listeners are passed to the view model before the reload, so the reload can
                // report through them.
                viewModel.setup(statusListener, summaryListener, updateListener)
                viewModel.reload()
                if (!isRemoving && !isDetached && activity != null) {
                    checkFreeSpace()
                    updateFilterIconTint()
                    updateSortIconTint()
                    disposable?.let { it.dispose() }
                    // The folder path comes from preferences and falls back to FileUtils' download
                    // directory when unset.
                    val downloadLocation = viewModel.preferences.getString(getString(R.string.pref_key_download_location), FileUtils.getDownloadDir().absolutePath)!!
                    val storageDir = File(downloadLocation)
                    // A missing folder is created first, and polling starts only if creating it
                    // throws nothing. A SecurityException posts the unwritable message, and any
                    // other exception posts the generic error.
                    if (!storageDir.exists()) {
                        try {
                            storageDir.mkdirs()
                            startPolling()
                        } catch (e: SecurityException) {
                            viewModel.message.postValue(getString(R.string.error_download_location_unwritable))
                        }
                        catch (e: Exception) {
                            viewModel.message.postValue(getString(R.string.error_download_location_error))
                        }
                    } else {
                        startPolling()
                    }
                }
                val _activity = activity
                // A host other than MainActivity skips this step.
                if (_activity is MainActivity) {
                    if (!_activity.handleIntent(_activity.intent)) {
                        _activity.showHome()
                    }
                }
            }
        }
    }

}
