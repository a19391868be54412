/*
 * Gathers many unrelated callbacks into one object, and each interface method casts the single
 * `target` to the type that callback needs. A caller must therefore build the dispatcher with a
 * target matching the callback it will invoke, or the cast throws ClassCastException. Only
 * `accept` reads `kind`. The other callbacks handle a crash-report enqueue continuation, a report
 * loader, a retry-delay transformer, a ringtone preference click, a scrapper cancel action and the
 * download list's item clicks. The item-click path looks up the DownloadDisplay at the clicked
 * position, then uses the clicked child view and the download's status to send downloader
 * commands, open confirmation sheets or dialogs, or build a filtered popup menu.
 */
package app.codec

import adapter.ItemAdapter
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.preference.Preference
import app.download.CancelDownloadClick
import app.download.DialogContent
import app.download.DownloadDeleteClick
import app.download.DownloadDisplay
import app.download.SingleDownloadDeleteClick
import app.download.provider.AppConfigHolder
import app.downloader.manager.DownloadMenuHandler
import app.media2.MediaSources
import app.promo.FileUtils
import app.scrape.WebViewScrapper
import app.service.command.ItemPauseCommand
import app.service.command.ItemRestartCommand
import app.service.command.ItemResumeCommand
import binding.ViewHolderBinder
import com.code.app.downloader.model.DownloadStatus
import com.code.app.sheetview.SheetView
import com.code.app.view.custom.RefreshLayout
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.more.settings.SettingsActivity
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import crashlog.CrashlyticsLogger
import crashreport.CrashReportResult
import delivery.DeliveryContract
import delivery.DeliveryModel
import dialog.DialogResult
import dialog.PreferenceDialog
import errors.RestrictedException
import exceptions.StorageException
import kotlin.jvm.internal.Ref
import listeners.ListenerRegistry
import logging.Logger
import mapping.Mapper
import provider.Providers
import reactive.MediaSingle
import reports.ReportSource
import rx.ActionCallback
import rx.Transformer
import textutil.StringUtils
import ui.DialogLauncher
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.TimeUnit

/**
 * target has no static type and is cast differently in every callback; kind only matters to
 * accept, where 7 selects the delivery path and any other value the binder path.
 */
class ActionDispatcher(
    val target: Any,
    val kind: Int,
) : Mapper,
    ItemAdapter.OnItemClickListener, Preference.OnPreferenceClickListener, ActionCallback,
    Transformer, Providers.ValueProvider,
    ListenerRegistry.Listener, Continuation<Any?, Boolean> {

    /**
     * With kind 7, o must be the DeliveryView and target the DeliveryModel it renders; for any
     * other kind, o must be a ViewHolderBinder and target is never read.
     */
    override fun accept(o: Any?) {
        when (kind) {
            7 -> {
                val model = target as DeliveryModel
                (o as DeliveryContract.DeliveryView).render(model)
            }

            else -> {
                (o as ViewHolderBinder).bind()
            }
        }
    }

    /**
     * Turns the enqueue task's outcome into a Boolean: true once the report is enqueued, and false
     * after logging a warning with the task's exception.
     */
    override fun then(task: Task<Any?>): Boolean {
        val sent: Boolean
        if (task.isSuccessful) {
            val result = task.result as CrashReportResult
            val logger = CrashlyticsLogger.instance
            logger.log("Crashlytics report successfully enqueued to DataTransport: ${result.name}")
            val file = result.file
            // The local report file is deleted only after a successful enqueue, so a failed send
            // leaves it on disk; a failed delete is logged but still returns true.
            if (file.delete()) {
                logger.log("Deleted report file: ${file.path}")
            } else {
                logger.logError("Crashlytics could not delete report file: ${file.path}", null)
            }
            sent = true
        } else {
            Log.w(
                "FirebaseCrashlytics",
                "Crashlytics report could not be enqueued to DataTransport",
                task.exception
            )
            sent = false
        }
        return sent
    }

    /**
     * Delegates to the ReportSource held in target; whatever load returns or throws passes
     * straight to the caller unchanged.
     */
    override fun get(): Any? {
        val source = target as ReportSource
        return source.load()
    }

    /**
     * Records an interaction and clears promotionShown whatever the dialog result was.
     */
    // Retries after a delay of `retry count` seconds until the second attempt, unless the error is final.
    override fun apply(o: Any?): Any {
        // target is read only as a label for the debug log line.
        val what = target as String
        // o must be a Pair of a retry count and the error that triggered it; either element may be
        // null at the cast.
        val pair = o as Pair<*, *>
        val integer = pair.first as Int?
        val e = pair.second as Throwable?
        val result: MediaSingle<*>
        // Short-circuiting means the count is unboxed only when the error is neither
        // RestrictedException nor StorageException, so a null count with one of those errors still
        // reaches MediaSingle.error. Examples: (0, IOException) gives a 0-second timer, (1,
        // IOException) a 1-second timer, while (2, IOException) and (0, StorageException) both
        // give an error carrying that throwable.
        if (e !is RestrictedException && e !is StorageException && integer!!.toLong() <= 1L) {
            val logger = Logger.tree
            logger.debug("PinterestService try using $what retry $integer times")
            logger.error(e)
            val seconds = integer.toLong()
            val unit = TimeUnit.SECONDS
            // The delay in seconds is the count itself, so the allowed passes wait 0 and then 1
            // second.
            result = MediaSingle.timer(seconds)
        } else {
            result = MediaSingle.error(e)
        }
        return result
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        val settingsFragment = target as SettingsActivity.SettingsFragment
        val defaultFlag = SettingsActivity.SettingsFragment.DEFAULT_FLAG
        // 1235 is passed as pickRingtone's second argument, and its Boolean result becomes the
        // click's handled flag.
        return settingsFragment.pickRingtone(preference, 1235)
    }

    override fun run() {
        // ObjectRef is a mutable holder, so the scrapper can be stored after this action is built;
        // run reads whatever element holds at cancel time and does nothing if it was never set.
        val scrapperRef = target as Ref.ObjectRef<WebViewScrapper?>
        Logger.tree.info("PinterestService doOnCancel")
        val element = scrapperRef.element
        if (element != null) {
            element.cancel()
        }
    }

    /**
     * Nothing happens while the fragment has an action mode. Otherwise the clicked view's id picks
     * the branch, and every branch except ibRepost reads the item from fragment.adapter and does
     * nothing if the adapter or the item is null.
     */
    override fun onItemClick(itemAdapter: ItemAdapter<*>, view: View, position: Int) {
        val fragment = target as DownloadListFragment
        if (fragment.actionMode == null) {
            val id = view.id
            // Used only by the description branch: it stays 1 unless the error and its cause are
            // both something other than FileNotFoundException.
            var notFound = 1
            when (id) {
                R.id.ibDelete -> {
                    val recyclerViewAdapterBase = fragment.adapter
                    if (recyclerViewAdapterBase != null) {
                        val downloadItem =
                            recyclerViewAdapterBase.getItem(position) as DownloadDisplay?
                        if (downloadItem != null) {
                            val activity = fragment.activity
                            if (activity != null) {
                                // Needs a live activity; the message names the item's download
                                // file.
                                val sheetView = SheetView.create(activity)
                                sheetView.setMessage(
                                    fragment.getString(
                                        R.string.message_confirm_remove_download,
                                        downloadItem.update.getDownloadFile()
                                    ),
                                    false,
                                    null,
                                    null,
                                    null
                                )
                                // The two setTitle calls each pass a label, an icon and a click
                                // handler, btn_remove with SingleDownloadDeleteClick and
                                // btn_remove_delete_file with CancelDownloadClick, both built from
                                // the same fragment and item.
                                sheetView.setTitle(
                                    R.string.btn_remove, R.drawable.ic_delete_black_24dp,
                                    false, null, SingleDownloadDeleteClick(fragment, downloadItem)
                                )
                                sheetView.setTitle(
                                    R.string.btn_remove_delete_file,
                                    R.drawable.ic_delete_forever_black_24dp, false, null,
                                    CancelDownloadClick(fragment, downloadItem)
                                )
                                // One branch adds a space and shows the sheet; the other shows it
                                // as an alert paired with the close label and a null second value.
                                if (!StringUtils.contains("tiktok", "_kc", false)) {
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

                R.id.ibDownload -> {
                    val recyclerViewAdapterBase = fragment.adapter
                    if (recyclerViewAdapterBase != null) {
                        val downloadItem =
                            recyclerViewAdapterBase.getItem(position) as DownloadDisplay?
                        if (downloadItem != null) {
                            // The button acts by status: started, connecting and downloading send
                            // a pause command, while added, queued, paused and processing send a
                            // resume command, both keyed by the download id. Statuses not listed
                            // fall to the empty else.
                            when (downloadItem.update.getStatus()) {
                                DownloadStatus.STARTED, DownloadStatus.CONNECTING, DownloadStatus.DOWNLOADING -> fragment
                                    .getViewModel()
                                    .getDownloader()
                                    .send(ItemPauseCommand(downloadItem.update.getDownloadId()))

                                DownloadStatus.ADDED, DownloadStatus.QUEUED, DownloadStatus.PAUSED, DownloadStatus.PROCESSING -> fragment
                                    .getViewModel()
                                    .getDownloader()
                                    .send(ItemResumeCommand(downloadItem.update.getDownloadId()))

                                DownloadStatus.COMPLETED -> {
                                    // Example: an empty path, or a path whose file still exists,
                                    // gives message_confirm_redownload; a non-empty path whose
                                    // file is gone gives the not-found variant.
                                    val string =
                                        if (TextUtils.isEmpty(downloadItem.update.getDownloadFile()) || File(
                                                downloadItem.update.getDownloadFile()
                                            ).exists()
                                        ) R.string.message_confirm_redownload else R.string.message_confirm_redownload_file_not_found
                                    val sheetView1 = SheetView.create(fragment.requireActivity())
                                    sheetView1.setMessageRes(string)
                                    // The only handler offered is DownloadDeleteClick, under the
                                    // redownload-and-delete-old label.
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

                                // Failed or cancelled downloads are restarted under the same id,
                                // and the start message is posted to the view model afterwards,
                                // depending on the string check.
                                DownloadStatus.ERROR, DownloadStatus.CANCELLED -> {
                                    fragment.getViewModel()
                                        .getDownloader()
                                        .send(ItemRestartCommand(downloadItem.update.getDownloadId()))
                                    if (!StringUtils.contains("tiktok", "_kc", false)) {
                                        fragment.viewModel.message.postValue(fragment.getString(R.string.message_start_downloading))
                                    }
                                }

                                else -> {}
                            }
                        }
                    }
                }

                R.id.ibInfo -> {
                    val recyclerViewAdapterBase = fragment.adapter
                    if (recyclerViewAdapterBase != null) {
                        val downloadItem =
                            recyclerViewAdapterBase.getItem(position) as DownloadDisplay?
                        if (downloadItem != null) {
                            // Computed once and used further down to hide every file-level action
                            // while the download is unfinished.
                            val isCompleted =
                                downloadItem.update.getStatus() === DownloadStatus.COMPLETED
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
                            // The selector is resolved from the original URL, falling back to the
                            // download URL when that is null. A null selector or an empty repost
                            // intent hides repost, copy caption and copy meta together.
                            val contentSelector = MediaSources.selectorForUrl(
                                context, appConfig,
                                downloadItem.update.getDownloadOriginalUrl() ?: downloadItem.update
                                    .getDownloadUrl()
                            )
                            val repostIntent = contentSelector?.getRepostIntent()
                            val canRepost = !(repostIntent == null || repostIntent.length == 0)
                            // findItem returns null for ids missing from the inflated menu, so
                            // each visibility change is guarded.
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
                            // The extension is mapped through the platform MIME table. For
                            // example, if the extension is mp4, MimeTypeMap gives video/mp4, which
                            // lacks image/, so set wallpaper is hidden. A null path, extension or
                            // MIME type is turned into an empty string before lookup or matching.
                            val downloadFile =
                                FileUtils.getExtension(downloadItem.update.getDownloadFile() ?: "", false)
                            val mimeTypeFromExtension =
                                singleton.getMimeTypeFromExtension(downloadFile ?: "")
                            if (!StringUtils.contains(
                                    mimeTypeFromExtension ?: "",
                                    "image/",
                                    false
                                )
                            ) {
                                menuItem = popupMenu.menu.findItem(R.id.action_set_wallpaper)
                                if (menuItem != null) {
                                    menuItem.setVisible(false)
                                }
                            }
                            // Actions on the file itself need a finished download
                            if (!isCompleted) {
                                // Repost and set wallpaper may already have been hidden above;
                                // hiding them again leaves them hidden.
                                val menu = popupMenu.menu
                                var menuItem2: MenuItem? = menu.findItem(R.id.action_info)
                                if (menuItem2 != null) {
                                    menuItem2.setVisible(false)
                                }
                                menuItem2 = menu.findItem(R.id.action_open_with)
                                if (menuItem2 != null) {
                                    menuItem2.setVisible(false)
                                }
                                menuItem2 = menu.findItem(com.applovin.mediation.adapters.inmobi.R.id.action_share)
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
                            // The handler is given the position and item so that menu actions
                            // apply to the row that opened the menu.
                            popupMenu.setOnMenuItemClickListener(
                                DownloadMenuHandler(
                                    fragment,
                                    position,
                                    downloadItem
                                )
                            )
                            // MenuPopupHelper wraps the same MenuBuilder so that icons can be
                            // forced visible; the other branch shows the PopupMenu as it is.
                            if (!StringUtils.contains("tiktok", "_kc", false)) {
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

                R.id.ibRepost -> {
                    // Reads the item from the adapter passed to this callback rather than from
                    // fragment.adapter.
                    fragment.repost(itemAdapter.getItem(position) as DownloadDisplay)
                }

                R.id.tvDescription -> {
                    val recyclerViewAdapterBase = fragment.adapter
                    if (recyclerViewAdapterBase != null) {
                        val downloadItem =
                            recyclerViewAdapterBase.getItem(position) as DownloadDisplay?
                        if (downloadItem != null) {
                            val update = downloadItem.update
                            if (update != null) {
                                val e = update.getError()
                                if (e != null) {
                                    val isFileTooLarge: Boolean
                                    // The cause's message is checked only when the top-level
                                    // message is null. Example: message "write failed" with a
                                    // cause message "File too large" is not treated as too large.
                                    val message = e.message
                                    if (message != null) {
                                        isFileTooLarge = StringUtils.contains(message, "File too large", false)
                                    } else {
                                        val cause = e.cause
                                        val causeMessage = cause?.message
                                        isFileTooLarge = if (causeMessage != null) {
                                            StringUtils.contains(
                                                causeMessage, "File too large", false
                                            )
                                        } else {
                                            false
                                        }
                                    }
                                    if (isFileTooLarge) {
                                        val activity = fragment.getActivity()
                                        if (activity != null) {
                                            DialogLauncher.show(
                                                activity,
                                                null, DialogContent(
                                                    R.string.title_dialog_file_too_large,
                                                    R.string.message_file_too_large_resolver
                                                )
                                            )
                                        }
                                    } else {
                                        // Example: a cause of FileNotFoundException keeps the flag
                                        // at 1 and opens the expired-URL dialog if the fragment
                                        // has an activity; any other error type clears it, and no
                                        // dialog is shown.
                                        if (e !is FileNotFoundException && e.cause !is FileNotFoundException) {
                                            notFound = 0
                                        }
                                        if (notFound != 0) {
                                            fragment.getActivity()?.let {
                                                DialogLauncher.show(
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
            // Runs after every branch, including ids that match none, as long as no action mode
            // was active; a missing refreshControl view is skipped.
            val proRefreshLayout =
                fragment.findCachedViewById(R.id.refreshControl) as RefreshLayout?
            proRefreshLayout?.requestFocus()
        }
    }
}
