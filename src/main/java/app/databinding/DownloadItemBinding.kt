/*
 * Binds one DownloadItem to a download row. setDownloadItem stores the item and sets a dirty bit;
 * the data binding framework later runs executeBindings, which reads the item and its update and
 * pushes progress, thumbnail, aspect ratio, visibility and texts onto the views. A Long of dirty
 * bits, shared by the setter, invalidateAll and executeBindings and guarded by synchronized
 * blocks, decides whether a pass does any work.
 */
package app.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter as TextBindingAdapter
import app.download.DownloadItem
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.view.download.DownloadItemView
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

class DownloadItemBinding private constructor(bindingComponent: DataBindingComponent?, view: View, os: Array<Any?>) : DownloadItemFullBinding(bindingComponent,  view, (os[0] as DownloadItemView), (os[3] as ImageView), (os[4] as AppCompatImageView), (os[1] as TextView), (os[2] as TextView) ) {
    /**
     * Starts with every bit set, so hasPendingBindings is true from the start; invalidateAll in
     * the init block then narrows it to 0x2.
     */
    private var mDirtyFlags: Long = -1

    /**
     * mapBindings collects the tree into an array of 14 entries: indices 0 to 4 fill the typed
     * view fields, and the ids in sViewsWithIds take indices 5 to 13.
     */
    constructor(bindingComponent: DataBindingComponent?, view: View) : this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 14, null, sViewsWithIds))
    
    init{
        // Fails early when no binding component is given, because executeBindings calls
        // dataBindingUtils on mBindingComponent.
        ensureBindingComponentIsNotNull(app.ui.ImageLoader::class.java)
        this.itemView.setTag(null)
        this.thumbnailView.setTag(null)
        this.iconView.setTag(null)
        this.nameView.setTag(null)
        this.statusView.setTag(null)
        view.setTag(R.id.dataBinding, this)
        
        invalidateAll()
        
    }
    
    override fun executeBindings() {
        var dirtyFlags: Long = 0
        // The flags are copied and cleared under the lock, so a setDownloadItem that runs during
        // this pass sets its bit for the next pass and is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }
        var itemDownloadItem: DownloadItem? = mDownloadItem
        var itemDownloadItemUpdate: DownloadUpdate? = null
        var stringAspectRatio: String? = null
        var stringDownloadItemUpdateDownloadFolder: String? = null
        var boolDownloadItemUpdateVideo = false
        var boolBoolean0 = false
        var stringDownloadItemUpdateThumbnailFile: String? = null
        var boolRefValueBoolean0 = false
        var stringDownloadItemUpdateDownloadTitle: String? = null
        
        // Bit 0x1 (new item) or 0x2 (invalidateAll) starts a full read; when neither is set,
        // nothing is bound.
        if ((dirtyFlags and 0x3L) != 0L) {
            
            
            if (itemDownloadItem != null) {
                // read downloadItem.aspectRatio
                stringAspectRatio = itemDownloadItem.aspectRatio
            }
            // read downloadItem.update
            itemDownloadItemUpdate = if (itemDownloadItem != null) itemDownloadItem.update else null
            
            if (itemDownloadItemUpdate != null) {
                // read downloadItem.update.downloadFolder
                stringDownloadItemUpdateDownloadFolder = itemDownloadItemUpdate.downloadFolder
                // read downloadItem.update.downloadTitle
                stringDownloadItemUpdateDownloadTitle = itemDownloadItemUpdate.downloadTitle
                // read downloadItem.update.thumbnailFile
                stringDownloadItemUpdateThumbnailFile = itemDownloadItemUpdate.getThumbnailOrFile()
            }
            // read downloadItem.update.isVideo()
            boolDownloadItemUpdateVideo = if (itemDownloadItemUpdate != null) itemDownloadItemUpdate.isVideo else false
            // read downloadItem.update.isImage()
            boolBoolean0 = if (itemDownloadItemUpdate != null) itemDownloadItemUpdate.isImage else false
            // Bit 8 marks the image case and bit 4 the non-image case; only bit 4 leads to reading
            // isVideo below.
            if ((dirtyFlags and 0x3L) != 0L) {
                if (boolBoolean0) {
                    dirtyFlags = dirtyFlags.or(8)
                }
                else {
                    dirtyFlags = dirtyFlags.or(4)
                }
            }
        }
        var ibBooleanFalse = false
        if ((dirtyFlags and 0x4L) != 0L) {
            // read downloadItem.update.isVideo()
            ibBooleanFalse = if (itemDownloadItemUpdate != null) itemDownloadItemUpdate.isVideo else false
        }
        
        // The thumbnail shows for an image or a video: an image gives true at once, otherwise
        // isVideo decides, so a video gives true and an item that is neither gives false.
        if ((dirtyFlags and 0x3L) != 0L) {
            // read downloadItem.update.isImage() ? true : downloadItem.update.isVideo()
            boolRefValueBoolean0 = if (boolBoolean0) boolBoolean0 else ibBooleanFalse
        }
        if ((dirtyFlags and 0x3L) != 0L) {
            
                        // With a null item the four progress setters are skipped, while the
                        // setters below still run with null or false values.
                        if (itemDownloadItem != null) {
                            this.itemView.setSpeed(itemDownloadItem)
                            this.itemView.setETA(itemDownloadItem)
                            this.itemView.setProgress(itemDownloadItem)
                            this.itemView.setDownloadState(itemDownloadItem)
                        }
                        // Apply the item's aspect ratio to the thumbnail within its ConstraintLayout.
                        if (!stringAspectRatio.isNullOrEmpty()) {
                            // The cast throws when the parent is not a ConstraintLayout; an aspect
                            // ratio of 16:9 becomes W,16:9, making the width the side computed
                            // from the ratio.
                            val layout = this.thumbnailView.parent as ConstraintLayout
                            val constraintSet = ConstraintSet()
                            constraintSet.clone(layout)
                            constraintSet.setDimensionRatio(this.thumbnailView.id, "W," + stringAspectRatio)
                            constraintSet.applyTo(layout)
                        }
                        mBindingComponent.dataBindingUtils.loadUri(this.thumbnailView, stringDownloadItemUpdateThumbnailFile)
                        mBindingComponent.dataBindingUtils.setVisibility(this.thumbnailView, boolRefValueBoolean0)
                        mBindingComponent.dataBindingUtils.setVisibility(this.iconView, boolDownloadItemUpdateVideo)
            
                        TextBindingAdapter.setText(this.nameView, stringDownloadItemUpdateDownloadTitle)
                        TextBindingAdapter.setText(this.statusView, stringDownloadItemUpdateDownloadFolder)
        }
    }
    override fun hasPendingBindings(): Boolean {
            synchronized(this) {
                return mDirtyFlags != 0L
            }
        }
    /**
     * Bit 0x2 alone is enough for a full pass, because each check in executeBindings tests 0x3.
     */
    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L
        }
        requestRebind()
    }
    /**
     * Returns false for every field, so only setDownloadItem and invalidateAll cause a rebind.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
            return false
        }
    
    override fun setDownloadItem(DownloadItem: DownloadItem?) {
        this.mDownloadItem = DownloadItem
        synchronized(this) {
            mDirtyFlags = mDirtyFlags.or(0x1L)
        }
        super.requestRebind()
    }

    /**
     * Every variable id is sent to setDownloadItem and reported as handled.
     */
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        setDownloadItem(variable as DownloadItem?)
        return true
    }
    companion object {
        @JvmStatic
                private val sViewsWithIds : SparseIntArray
        
        init {
                sViewsWithIds = SparseIntArray()
                sViewsWithIds.put(R.id.tvDescription, 5)
                sViewsWithIds.put(R.id.tvDownloaded, 6)
                sViewsWithIds.put(R.id.progressBar, 7)
                sViewsWithIds.put(R.id.tvPercent, 8)
                sViewsWithIds.put(R.id.tvSpeed, 9)
                sViewsWithIds.put(R.id.tvETA, 10)
                sViewsWithIds.put(R.id.ibDelete, 11)
                sViewsWithIds.put(R.id.ibDownload, 12)
                sViewsWithIds.put(R.id.ibInfo, 13)
            }
        
    }
}
