/*
 * Copies a list row's download link to the clipboard when its link button is pressed, taking the
 * row's own URL or that of its selected variant. An empty link only shows an error toast and
 * leaves linkCopied unset.
 */
package app.filelist.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import app.media3.ActivityUtils
import com.code.app.downloader.model.FileInfo
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import l4.copyToClipboard

class CopyLinkClickListener(
    private val adapter: FileInfoListAdapter,
    private val anchorView: View,
    private val item: FileInfo
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val context = anchorView.context
        val item = this.item
        // A file with variants copies the link of the selected variant
        val link = if (!item.hasChildren())
            item.url
        else
            item.children?.getOrNull(item.selectedChild)?.url

        // Null also arrives here when selectedChild is -1 or past the end of children, because
        // getOrNull returns null in both cases.
        if (link.isNullOrEmpty()) {
            ActivityUtils.showToast(context, R.string.error_download_url_empty, 0)
            return
        }

        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("Direct Link", link)
        copyToClipboard(clipboard, clipData, context, R.string.message_download_url_copied)

        adapter.linkCopied = true
    }
}
