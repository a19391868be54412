/*
 * Routes clicks on a download row's buttons to the download list fragment. Each branch looks up
 * the row's DownloadItem in the fragment's adapter and then does one of four things: it dispatches
 * a pause, resume or restart command to the view model's downloader, opens a confirmation sheet,
 * builds the info popup menu, or shows an error dialog. The sheet and dialog callbacks come from
 * the click classes in DownloadRowActions, so removal or redownload happens only later, when the
 * user taps an option. Every click handled outside action mode ends by giving focus to the list's
 * refresh layout.
 */
package app.download

import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import app.download.provider.AppConfigHolder
import app.downloader.manager.DownloadMenuHandler
import app.media2.selectorForUrl
import app.promo.FileUtils
import app.service.command.ItemPauseCommand
import app.service.command.ItemRestartCommand
import app.service.command.ItemResumeCommand
import com.code.app.downloader.model.DownloadStatus
import com.code.app.sheetview.SheetView
import com.code.app.view.custom.RefreshLayout
import com.code.app.view.download.DownloadListFragment
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import recycler.ItemAdapter
import ui.ListFactory
import java.io.File
import java.io.FileNotFoundException

/**
 * The download rows' buttons (delete, download/pause/resume, info menu, repost, error text): the
 * download-list branch of app.codec.ActionDispatcher (kind 2), whose other branches are library
 * internals.
 */
class DownloadRowClickHandler(val target: Any, val kind: Int) : ItemAdapter.OnItemClickListener {

    override fun onItemClick(itemAdapter: ItemAdapter<*, *>, view: View, position: Int) {
        // The target must be a DownloadListFragment, or this cast throws ClassCastException. Every
        // branch except repost reads the row from the fragment's adapter at this position.
        val fragment = target as DownloadListFragment
        // Clicks on row buttons are ignored while an action mode is active.
        if (fragment.actionMode == null) {
            // Any view id not listed below falls to the empty else branch, so only the focus
            // request runs.
            val id = view.id
            // Stays 1 only when the error or its direct cause is a FileNotFoundException, which
            // selects the expired-URL dialog.
            var notFound = 1
            when (id) {
                // Nothing is removed here. The sheet holds both options, and a command is
                // dispatched only when one is tapped. If the adapter, the item or the activity is
                // null, the click does nothing beyond the final focus request.
                R.id.ibDelete -> {
                    val recyclerViewAdapterBase = fragment.adapter
                    if (recyclerViewAdapterBase != null) {
                        val downloadItem =
                            recyclerViewAdapterBase.getItem(position) as DownloadItem?
                        if (downloadItem != null) {
                            val activity = fragment.activity
                            if (activity != null) {
                                val sheetView = SheetView.create(activity)
                                // The row's downloadFile path is formatted into the confirmation
                                // text, so the user sees which file is meant.
                                sheetView.setMessage(
                                    fragment.getString(
                                        R.string.message_confirm_remove_download,
                                        downloadItem.update.downloadFile
                                    ),
                                    false,
                                    null,
                                    null,
                                    null
                                )
                                // The first option only removes the entry, and the second also
                                // deletes the file.
                                sheetView.setTitle(
                                    R.string.btn_remove, R.drawable.ic_delete_black_24dp,
                                    false, null, SingleDownloadDeleteClick(fragment, downloadItem)
                                )
                                sheetView.setTitle(
                                    R.string.btn_remove_delete_file,
                                    R.drawable.ic_delete_forever_black_24dp, false, null,
                                    CancelDownloadClick(fragment, downloadItem)
                                )
                                // "tiktok" never contains "_kc", so this condition is always true.
                                // The sheet is shown with a trailing space, and the close-button
                                // alert form does not run.
                                if (!("tiktok").contains("_kc", false)) {
                                    sheetView.addSpace()
                                    sheetView.show(null)
                                } else {
                                    val closeText = activity.getString(R.string.btn_close)
                                    sheetView.showAlert(Pair(closeText, null))
                                }
                            }
                        }
                    }
                }

                // The row's current status decides whether this button pauses, resumes or restarts
                // the download.
                R.id.ibDownload -> {
                    val recyclerViewAdapterBase = fragment.adapter
                    if (recyclerViewAdapterBase != null) {
                        val downloadItem =
                            recyclerViewAdapterBase.getItem(position) as DownloadItem?
                        if (downloadItem != null) {
                            // Active downloads pause, and waiting or paused ones resume. Finished
                            // ones ask before downloading again, and failed or cancelled ones
                            // restart at once. Any other status is ignored.
                            when (downloadItem.update.status) {
                                // Pausing dispatches at once, with no confirmation sheet and no
                                // message.
                                DownloadStatus.STARTED, DownloadStatus.CONNECTING, DownloadStatus.DOWNLOADING -> fragment
                                    .viewModel
                                    .downloader
                                    .dispatch(ItemPauseCommand(downloadItem.update.downloadId))

                                DownloadStatus.ADDED, DownloadStatus.QUEUED, DownloadStatus.PAUSED, DownloadStatus.PROCESSING -> fragment
                                    .viewModel
                                    .downloader
                                    .dispatch(ItemResumeCommand(downloadItem.update.downloadId))

                                // Because the || short-circuits, a null or empty path never
                                // reaches File(). For example, a recorded path to a file that has
                                // since been deleted fails exists() and selects the file-not-found
                                // text.
                                DownloadStatus.COMPLETED -> {
                                    // An empty path, or a file that still exists, gets the plain
                                    // redownload message. Only a recorded path whose file is gone
                                    // gets the file-not-found wording.
                                    val string =
                                        if (TextUtils.isEmpty(downloadItem.update.downloadFile) || File(
                                                downloadItem.update.downloadFile
                                            ).exists()
                                        ) R.string.message_confirm_redownload else R.string.message_confirm_redownload_file_not_found
                                    // requireActivity throws IllegalStateException when the
                                    // fragment is detached. The delete branch checks the activity
                                    // for null instead.
                                    val sheetView1 = SheetView.create(fragment.requireActivity())
                                    sheetView1.setMessageRes(string)
                                    // This is the sheet's only option. Its DownloadDeleteClick
                                    // dispatches ItemRestartCommand and sets the start message,
                                    // and dismissing the sheet does nothing.
                                    sheetView1.setTitle(
                                        R.string.btn_redownload_delete_old,
                                        R.drawable.ic_download_black_20dp,
                                        false,
                                        null,
                                        DownloadDeleteClick(fragment, downloadItem)
                                    )
                                    sheetView1.addSpace()
                                    sheetView1.show(null)
                                }

                                // Failed and cancelled downloads restart without a confirmation
                                // sheet.
                                DownloadStatus.ERROR, DownloadStatus.CANCELLED -> {
                                    fragment.viewModel
                                        .downloader
                                        .dispatch(ItemRestartCommand(downloadItem.update.downloadId))
                                    // The same constant condition is always true here. postValue
                                    // delivers the message to observers later on the main thread,
                                    // while DownloadDeleteClick sets the value directly.
                                    if (!("tiktok").contains("_kc", false)) {
                                        fragment.viewModel.message.postValue(fragment.getString(R.string.message_start_downloading))
                                    }
                                }

                                else -> {}
                            }
                        }
                    }
                }

                // Builds a per-row popup menu and hides the entries that do not apply to this
                // download before showing it.
                R.id.ibInfo -> {
                    val recyclerViewAdapterBase = fragment.adapter
                    if (recyclerViewAdapterBase != null) {
                        val downloadItem =
                            recyclerViewAdapterBase.getItem(position) as DownloadItem?
                        if (downloadItem != null) {
                            // This flag is checked after the repost and wallpaper rules, so an
                            // unfinished download loses its file actions whatever those rules
                            // decided.
                            val isCompleted =
                                downloadItem.update.status === DownloadStatus.COMPLETED
                            // The themed wrapper styles the popup, and the same wrapper is passed
                            // to MenuPopupHelper below so both show paths look alike.
                            val contextThemeWrapper = ContextThemeWrapper(
                                fragment.context,
                                R.style.AppTheme_PopupMenu
                            )
                            val popupMenu = PopupMenu(contextThemeWrapper, view)
                            popupMenu.menuInflater.inflate(
                                R.menu.menu_download_item,
                                popupMenu.menu
                            )
                            val context = fragment.requireContext()
                            val appConfig = AppConfigHolder.config
                            // The original URL is preferred, and the download URL is used when it
                            // is null.
                            val contentSelector = selectorForUrl(
                                context, appConfig,
                                downloadItem.update.downloadOriginalUrl ?: downloadItem.update
                                    .downloadUrl
                            )
                            // When selectorForUrl returns null, repostIntent is null too, so
                            // canRepost is false.
                            val repostIntent = contentSelector?.repostIntent
                            // Repost, copy caption and copy meta are shown only when the selector
                            // yields a non-empty repost intent. A missing selector hides all
                            // three.
                            val canRepost = !(repostIntent == null || repostIntent.length == 0)
                            var menuItem: MenuItem? = popupMenu.menu.findItem(R.id.action_repost)
                            if (menuItem != null) {
                                menuItem.setVisible(canRepost)
                            }
                            menuItem = popupMenu.menu.findItem(R.id.action_copy_caption)
                            if (menuItem != null) {
                                menuItem.setVisible(canRepost)
                            }
                            menuItem = popupMenu.menu.findItem(R.id.action_copy_meta)
                            if (menuItem != null) {
                                menuItem.setVisible(canRepost)
                            }
                            // Wallpaper is only offered for image files
                            val singleton = MimeTypeMap.getSingleton()
                            // For example, "clip.mp4" gives the extension "mp4". MimeTypeMap maps
                            // that to "video/mp4", which lacks "image/", so set wallpaper is
                            // hidden. "photo.jpg" maps to "image/jpeg" and keeps it.
                            val downloadFile =
                                FileUtils.getExtension(downloadItem.update.downloadFile ?: "", false)
                            // An extension that MimeTypeMap does not know gives null, which
                            // becomes an empty string and also hides set wallpaper.
                            val mimeTypeFromExtension =
                                singleton.getMimeTypeFromExtension(downloadFile ?: "")
                            if (!(mimeTypeFromExtension ?: "").contains("image/", false)
                            ) {
                                menuItem = popupMenu.menu.findItem(R.id.action_set_wallpaper)
                                if (menuItem != null) {
                                    menuItem.setVisible(false)
                                }
                            }
                            // Actions on the file itself need a finished download
                            if (!isCompleted) {
                                // This block only hides entries. Repost is hidden here even when
                                // canRepost is true, but copy caption and copy meta keep the
                                // visibility set above.
                                val menu = popupMenu.menu
                                var menuItem2: MenuItem? = menu.findItem(R.id.action_info)
                                if (menuItem2 != null) {
                                    menuItem2.setVisible(false)
                                }
                                menuItem2 = menu.findItem(R.id.action_open_with)
                                if (menuItem2 != null) {
                                    menuItem2.setVisible(false)
                                }
                                menuItem2 = menu.findItem(R.id.action_share)
                                if (menuItem2 != null) {
                                    menuItem2.setVisible(false)
                                }
                                menuItem2 = menu.findItem(R.id.action_rename)
                                if (menuItem2 != null) {
                                    menuItem2.setVisible(false)
                                }
                                menuItem2 = menu.findItem(R.id.action_repost)
                                if (menuItem2 != null) {
                                    menuItem2.setVisible(false)
                                }
                                menuItem2 = menu.findItem(R.id.action_set_wallpaper)
                                if (menuItem2 != null) {
                                    menuItem2.setVisible(false)
                                }
                                menuItem2 =
                                    menu.findItem(R.id.action_resync_gallery)
                                if (menuItem2 != null) {
                                    menuItem2.setVisible(false)
                                }
                            }
                            // The listener gets the position and item captured now, not looked up
                            // again when a menu item is chosen.
                            popupMenu.setOnMenuItemClickListener(
                                DownloadMenuHandler(
                                    fragment,
                                    position,
                                    downloadItem
                                )
                            )
                            // The constant condition is always true, so the MenuPopupHelper path
                            // runs and popupMenu.show() does not. The cast assumes PopupMenu's
                            // menu is an appcompat MenuBuilder.
                            if (!("tiktok").contains("_kc", false)) {
                                // MenuPopupHelper is used here so icons can be forced visible,
                                // which plain PopupMenu.show() does not do.
                                val menuPopupHelper = MenuPopupHelper(
                                    contextThemeWrapper,
                                    popupMenu.menu as MenuBuilder,
                                    view
                                )
                                menuPopupHelper.setForceShowIcon(true)
                                menuPopupHelper.show()
                            } else {
                                popupMenu.show()
                            }
                        }
                    }
                }

                // A null item at this position makes the non-null cast throw NullPointerException.
                R.id.ibRepost -> {
                    // The item is read from the clicked adapter and cast as non-null, unlike the
                    // other branches.
                    fragment.repost(itemAdapter.getItem(position) as DownloadItem)
                }

                // Tapping the description opens a help dialog only for two recognised error kinds.
                // Other errors, and rows with no error, do nothing beyond the focus request.
                R.id.tvDescription -> {
                    val recyclerViewAdapterBase = fragment.adapter
                    if (recyclerViewAdapterBase != null) {
                        val downloadItem =
                            recyclerViewAdapterBase.getItem(position) as DownloadItem?
                        if (downloadItem != null) {
                            val update = downloadItem.update
                            // With no update or no recorded error, nothing is shown.
                            if (update != null) {
                                val e = update.error
                                if (e != null) {
                                    val isFileTooLarge: Boolean
                                    val message = e.message
                                    // The cause message is checked only when the error's own
                                    // message is null. An error whose message lacks the phrase is
                                    // never treated as too large, even if its cause says so.
                                    if (message != null) {
                                        // The match is case-sensitive. "File too large (4GB)"
                                        // matches, but "file too large" does not.
                                        isFileTooLarge = (message).contains("File too large", false)
                                    } else {
                                        val cause = e.cause
                                        val causeMessage = cause?.message
                                        isFileTooLarge = if (causeMessage != null) {
                                            (causeMessage).contains("File too large", false)
                                        } else {
                                            false
                                        }
                                    }
                                    if (isFileTooLarge) {
                                        val activity = fragment.activity
                                        if (activity != null) {
                                            // DialogContent supplies the title, the message and an
                                            // OK button with no listener.
                                            ListFactory.alert(
                                                activity,
                                                null, DialogContent(
                                                    R.string.title_dialog_file_too_large,
                                                    R.string.message_file_too_large_resolver
                                                )
                                            )
                                        }
                                    } else {
                                        // Errors that are neither too large nor file-not-found
                                        // open no dialog.
                                        if (e !is FileNotFoundException && e.cause !is FileNotFoundException) {
                                            // notFound is reset only here. For example, an
                                            // IOException whose direct cause is a
                                            // FileNotFoundException keeps 1 and shows the
                                            // expired-URL dialog. A FileNotFoundException nested
                                            // two causes deep is not seen, so no dialog appears.
                                            notFound = 0
                                        }
                                        if (notFound != 0) {
                                            // Without an attached activity, no dialog is shown
                                            // even for a file-not-found error.
                                            fragment.activity?.let {
                                                ListFactory.alert(
                                                    it,
                                                    null,
                                                    DialogContent(
                                                        R.string.error_file_not_found_message,
                                                        R.string.message_resolve_url_expired
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                else -> {}
            }
            // Runs after every click outside action mode, whichever branch ran.
            val proRefreshLayout =
                fragment.findCachedViewById(R.id.refreshControl) as RefreshLayout?
            proRefreshLayout?.requestFocus()
        }
    }
}
