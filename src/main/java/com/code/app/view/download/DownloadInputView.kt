/*
 * A ConstraintLayout that holds a URL field, status texts and a RecyclerView of FileInfo rows kept
 * in an adapter. onFinishInflate binds the child views. setup must then run once before any list
 * method, because it creates the adapter that every other method reads. mergeFileInfo folds each
 * incoming result into the row it matches by URL or fileUid, or appends a new row, and then
 * refreshes which buttons are visible. The image buttons move each image row through its children
 * and copy the chosen child's thumbnail onto the row.
 */
package com.code.app.view.download

import app.filelist.ui.FileInfoListAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.code.app.downloader.model.FileInfo
import com.code.app.view.base.BaseActivity
import com.code.app.view.download.filelist.FileInfoListViewModel
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import errors.RestrictedException
import filehelper.FileHelper
import app.promo.FileUtils
import java.io.File

class DownloadInputView(
    context: Context,
    attrs: AttributeSet,
) : ConstraintLayout(context, attrs) {
    /**
     * Assigned only in setup and handed to the adapter there.
     */
    private lateinit var viewModel: FileInfoListViewModel

    lateinit var etDownloadURL: EditText
    lateinit var tvFileInfo: TextView
    lateinit var tvErrorMessage: TextView

    lateinit var ibInfoReload: ImageButton

    lateinit var fileListView: RecyclerView
    lateinit var adapter: FileInfoListAdapter
    lateinit var ibSelectAllDownload: ImageButton
    lateinit var ibNextImageOption: ImageButton
    lateinit var ibPrevImageOption: ImageButton

    /**
     * Guards setup, so a second call returns without building a second adapter.
     */
    private var initialized = false

    /**
     * Reads the adapter, so reading this before setup throws UninitializedPropertyAccessException.
     */
    val fileCount: Int get() = adapter.itemCount

    /**
     * Sanitizes both names in place. Only when the item is fetched and both names are still empty
     * after sanitizing does it fall back to a name taken from the URL, used for both fileName and
     * title.
     */
    fun normalizeFileInfo(fileInfo: FileInfo) {
        fileInfo.fileName = FileUtils.sanitizeFileName(fileInfo.fileName)
        fileInfo.title = fileInfo.title?.let(FileUtils::sanitizeFileName)
        if (fileInfo.isFetched && fileInfo.fileName.isEmpty() && fileInfo.title.isNullOrEmpty()) {
            // Nothing usable yet: derive a name from the URL
            var fileName = AppUtils.INSTANCE.resolveFileName(fileInfo.url, null, null)
            // Cuts at the first dot, so "clip.part.mp4" becomes "clip". A name with no dot is kept
            // whole.
            fileName = fileName.indexOf('.').let { if (it == -1) fileName else fileName.substring(0, it) }
            fileInfo.fileName = fileName
            fileInfo.title = fileInfo.fileName
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // In the layout editor preview the ids are not looked up.
        if (isInEditMode) {
            return
        }

        // The `!!` makes a layout that lacks one of these ids fail right at inflation rather than
        // on later use.
        etDownloadURL = findViewById<EditText>(R.id.etURL)!!
        tvFileInfo = findViewById<TextView>(R.id.tvInfo)!!
        tvErrorMessage = findViewById<TextView>(R.id.tvMessage)!!
        ibInfoReload = findViewById<ImageButton>(R.id.ibReload)!!
        fileListView = findViewById<RecyclerView>(R.id.listView)!!
        ibSelectAllDownload = findViewById<ImageButton>(R.id.ibSelectAll)!!
        ibNextImageOption = findViewById<ImageButton>(R.id.ibNextImage)!!
        ibPrevImageOption = findViewById<ImageButton>(R.id.ibPrevImage)!!
    }

    /**
     * Rows without children or not marked as images are skipped. Past the last child it wraps to
     * 0: with 3 children and selectedChild 2 the next index is 0. One full refresh follows the
     * loop.
     */
    fun advanceImageIndex() {
        if (adapter.data.isEmpty()) return
        for (file in adapter.data) {
            val size = file.children?.size ?: 0
            if (size <= 0 || !file.isImage) continue
            val idx = file.selectedChild + 1
            applyImageIndex(file, if (idx < size) idx else 0)
        }
        adapter.notifyDataSetChanged()
    }

    fun retreatImageIndex() {
        if (adapter.data.isEmpty()) return
        for (file in adapter.data) {
            val size = file.children?.size ?: 0
            if (size <= 0 || !file.isImage) continue
            // Wraps backwards: with 3 children and selectedChild 0 the index becomes 2.
            applyImageIndex(file, if (file.selectedChild - 1 < 0) size - 1 else file.selectedChild - 1)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * The index is stored even when no child exists at it, and then the thumbnail stays as it was.
     * A child with an empty thumbUrl also leaves the parent's thumbnail unchanged.
     */
    fun applyImageIndex(file: FileInfo, index: Int) {
        file.selectedChild = index
        file.children?.getOrNull(index)?.let { child ->
            if (!child.thumbUrl.isNullOrEmpty()) {
                file.thumbUrl = child.thumbUrl
            }
        }
    }

    /**
     * Returns the stored row when a match exists, otherwise the incoming object itself after it
     * has been appended, so callers should keep using the returned instance.
     */
    fun mergeFileInfo(fileInfo: FileInfo): FileInfo {
        var index = -1
        var foundItem: FileInfo? = null

        for (i in 0 until adapter.itemCount) {
            val loopFile: FileInfo = adapter.getItem(i)
                ?: continue
            // A URL match is tried first. A fileUid match counts only when both uids are
            // non-empty, so two rows with null uids are never merged on uid.
            if (loopFile.url == fileInfo.url) {
                foundItem = loopFile
                index = i
                break
            } else if (loopFile.fileUid.isNullOrEmpty().not() && fileInfo.fileUid.isNullOrEmpty().not() && loopFile.fileUid == fileInfo.fileUid) {
                foundItem = loopFile
                index = i
                break
            }
        }

        if (foundItem != null) {
            // The stored name is only adjusted while the existing row has not been fetched yet.
            if (foundItem.isFetched == false && fileInfo.fileName.isNotEmpty()) {
                if (foundItem.fileName.isNullOrEmpty()) {
                    foundItem.fileName = fileInfo.fileName
                } else {
                    // Make sure the existing name carries an extension, preferring the one from the MIME type
                    val originalExt = FileHelper.getExtension(File(fileInfo.fileName))
                    val ext = if (fileInfo.mimeType.isNullOrEmpty().not()) {
                        MimeTypeMap.getSingleton().getExtensionFromMimeType(fileInfo.mimeType)
                    } else {
                        null
                    }
                    // With no MIME extension, or the generic "bin", the incoming name's extension
                    // is used. Example: stored "clip", incoming "clip.mp4" with "video/mp4" gives
                    // ext "mp4", which equals originalExt, so the name becomes "clip.mp4". The
                    // check looks for the extension anywhere in the name, not only at its end.
                    if (ext == null || ext == "bin") {
                        if (foundItem.fileName!!.contains(originalExt).not()) {
                            foundItem.fileName = foundItem.fileName + "." + originalExt
                        }
                    } else {
                        if (ext == originalExt) {
                            if (foundItem.fileName!!.contains(originalExt).not()) {
                                foundItem.fileName = foundItem.fileName + "." + originalExt
                            }
                        } else {
                            if (foundItem.fileName!!.contains(ext).not()) {
                                foundItem.fileName = foundItem.fileName + "." + ext
                            }
                        }
                    }
                }
            }

            // Each field is copied only when the incoming value is non-zero or non-empty, so a
            // sparse update does not erase data already gathered.
            if (fileInfo.fileSize > 0L) {
                foundItem.fileSize = fileInfo.fileSize
            }
            if (fileInfo.dimensions.width > 0) {
                foundItem.dimensions = fileInfo.dimensions
            }
            if (fileInfo.thumbUrl.isNullOrEmpty().not()) {
                foundItem.thumbUrl = fileInfo.thumbUrl
            }
            if (fileInfo.mimeType.isNullOrEmpty().not()) {
                foundItem.mimeType = fileInfo.mimeType
            }
            if (fileInfo.validateMessage.isNullOrEmpty().not()) {
                foundItem.validateMessage = fileInfo.validateMessage
            }
            // A row already holding a RestrictedException keeps its current warning.
            if (!fileInfo.warningMsg.isNullOrEmpty() && foundItem.error !is RestrictedException) {
                foundItem.warningMsg = fileInfo.warningMsg
                foundItem.warningResolution = fileInfo.warningResolution
            }
            // These flags are only ever set to true here, never cleared.
            if (fileInfo.isLiveStream) {
                foundItem.isLiveStream = fileInfo.isLiveStream
            }
            if (fileInfo.isMasterFile) {
                foundItem.isMasterFile = fileInfo.isMasterFile
            }
            // Children are taken only when the stored row has none, and each child first gets the
            // stored row's webUrl.
            if (fileInfo.hasChildren() && foundItem.hasChildren().not()) {
                fileInfo.children?.forEach { it.webUrl = foundItem.webUrl }
                foundItem.children = fileInfo.children
            }

            // Unlike the fields above, the fetched state is overwritten unconditionally.
            foundItem.isFetched = fileInfo.isFetched

            if (foundItem.title.isNullOrEmpty()) {
                foundItem.title = foundItem.fileName
            }
            // Runs after the title fallback, so a fetched row whose names are still empty gets the
            // URL-derived name.
            normalizeFileInfo(foundItem)
            adapter.notifyItemChanged(index)
        } else {
            normalizeFileInfo(fileInfo)
            adapter.data.add(fileInfo)
            adapter.notifyItemInserted(adapter.data.size - 1)
            adapter.refreshStatus(1)
        }
        updateOptionButtons()
        return foundItem ?: fileInfo
    }

    /**
     * The list is hidden when empty. Select-all shows only with two or more rows. Both image
     * buttons share one visibility, shown when any row is an image.
     */
    fun updateOptionButtons() {
        fileListView.visibility = if (adapter.itemCount != 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        ibSelectAllDownload.visibility = if (adapter.itemCount > 1) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val hasImage = adapter.data.any { it.isImage }
        val imgVisibility = if (hasImage) View.VISIBLE else View.GONE
        ibNextImageOption.visibility = imgVisibility
        ibPrevImageOption.visibility = imgVisibility
    }

    fun setFileList(fileList: List<FileInfo>) {
        adapter.setItems(fileList)

        updateOptionButtons()
    }

    fun setup(
        activity: BaseActivity,
    ) {
        // The lock on the view plus the flag keep concurrent or repeated calls from building the
        // adapter twice.
        synchronized(this) {
            if (initialized) {
                return
            }
            initialized = true

            viewModel = activity.obtainViewModel(FileInfoListViewModel::class.java)

            val listView = findViewById<RecyclerView>(R.id.listView)!!
            adapter = FileInfoListAdapter(listView, viewModel, activity)
            adapter.setHasMore(false)
            adapter.setRefreshEnabled(false)
            // Starting from an empty list hides the list and every option button until results
            // arrive.
            setFileList(ArrayList<FileInfo>())
        }
    }

    /** A view of the dialog by id. */
    fun findViewCached(id: Int): View? = findViewById(id)

    fun clearFileList() {
        setFileList(ArrayList<FileInfo>())
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
