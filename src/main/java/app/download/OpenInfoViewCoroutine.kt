/*
 * Builds and shows a sheet with details about one download. For media items of type 1 or 2, a
 * loading dialog appears while the width and height are read on the IO dispatcher. The result is
 * written into the item's resolution, so the bound layout can show it. The sheet then binds the
 * item, uses its title as the message, and adds open and rename actions depending on the file path
 * and status. launchOpenInfoView is the non-suspending entry point, and it runs in the fragment's
 * lifecycle scope.
 */
package app.download

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Size
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import app.databinding.DownloadInfoBinding
import app.dialog.LoadingDialog
import logging.Logger
import app.player.holder.MediaItem
import com.code.app.downloader.model.DownloadStatus
import com.code.app.sheetview.SheetView
import com.code.app.view.download.DownloadListFragment
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** Shows the info sheet of a download, resolving the media size first where needed. */
internal suspend fun DownloadListFragment.`openInfoView`(itemPosition: Int) {
    // The function returns quietly when the fragment has no context or the position has no item.
    val ctx = context ?: return
    val item = adapter?.getItem(itemPosition) ?: return

    var mItem = MediaItem.create(item.info.filePath, item.info.uri)

    // Other item types go straight to the sheet without a size lookup.
    if (mItem.type == 1 || mItem.type == 2) {
        //show dialog loading
        LoadingDialog.show(ctx, R.raw.defaultloading, ImageView.ScaleType.FIT_CENTER, ctx.getString(R.string.message_get_file_info), true, ctx.getString(R.string.btn_cancel), false) {}
        // The file is read off the main thread, and the function suspends until the size is known
        // or the lookup has failed.
        withContext(Dispatchers.IO) {
            val size: Size? = if (mItem.type == 1) {
                val path = item.info.filePath
                try {
                    val options = BitmapFactory.Options()
                    // Only the bounds are decoded, so no pixels are loaded. When decoding fails,
                    // outWidth stays 0 and the size becomes null.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(path, options)
                    if (options.outWidth != 0) {
                        Size(options.outWidth, options.outHeight)
                    } else {
                        null
                    }
                } catch (e: Throwable) {
                    Logger.d(e)
                    null
                }
            } else {
                val path = item.info.filePath
                var uri: Uri? = item.info.uri
                val mediaMetadataRetriever = MediaMetadataRetriever()
                try {
                    // The item's URI is used when present; otherwise a file URI is built from the
                    // path.
                    mediaMetadataRetriever.setDataSource(ctx, uri ?: Uri.fromFile(File(path)))
                    var width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    var height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                    // A missing key gives null. A value that is not a number throws in parseInt
                    // and is caught below as null.
                    if (width != null && height != null) {
                        Size(Integer.parseInt(width), Integer.parseInt(height))
                    } else {
                        null
                    }
                } catch (e: Throwable) {
                    Logger.d(e)
                    null
                } finally {
                    // The retriever is released whether or not reading succeeded.
                    mediaMetadataRetriever.release()
                }
            }
            size?.let {
                // Size.toString gives width x height. For example, 1080 by 1920 is stored as
                // "1080x1920". When the size is null, the earlier resolution is kept.
                item.info.resolution = size.toString()
                size
            }
        }
        // Cancelling is guarded, because the dialog may already be gone. The shared reference is
        // cleared in any case.
        try {
            LoadingDialog.dialog?.cancel()
        } catch (e: Throwable) {
            Logger.d(e)
        }

        LoadingDialog.dialog = null
    }
    //show detail info
    val layoutResId = R.layout.layout_download_info
    val binding = DataBindingUtil.inflate<DownloadInfoBinding>(LayoutInflater.from(requireContext()), layoutResId, null, false)
    // The item is passed under binding variable 1, and pending bindings run before the view is
    // added to the sheet.
    binding.setVariable(1, item)
    binding.executePendingBindings()

    val popup = SheetView.create(requireActivity())
    popup.container?.addView(binding.root)
    popup.setMessage(item.info.title ?: "", false, null, null, null)
    // The open action appears only when the item has a file path, and it goes to the share overlay
    // for this position.
    if (item.info.filePath.isNotEmpty()) {
        popup.setTitle(R.string.btn_open_file, R.drawable.ic_open_in_browser_black_24dp) {
            showShareOverlay(itemPosition, null)
        }
    }
    // Renaming is offered only for completed downloads, and it first goes through
    // ensureWritePermission.
    if (item.info.status == DownloadStatus.COMPLETED) {
        popup.setTitle(R.string.btn_rename_file, R.drawable.ic_edit_black_24dp) {
            ensureWritePermission(item)
        }
    }
    popup.show(null)
}

/** Opens the info sheet of the row at [itemPosition] in the fragment's scope (the menu's Info). */
fun DownloadListFragment.launchOpenInfoView(itemPosition: Int) {
    // The coroutine belongs to the fragment's lifecycle, so it is cancelled when that lifecycle is
    // destroyed.
    lifecycleScope.launch { openInfoView(itemPosition) }
}
