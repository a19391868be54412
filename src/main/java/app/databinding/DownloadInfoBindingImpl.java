/*
 * Shows the details of one download. setVariable stores the item and requests a rebind.
 * executeBindings then reads the item's DownloadUpdate, builds labelled texts and visibility
 * flags, and pushes them out through the binding component's DataBindingUtils and
 * TextViewBindingAdapter. Extra dirty bits chosen inside executeBindings decide whether isVideo
 * and getDownloadUrl are called at all. Each pass that has the item bit or the refresh bit set
 * rewrites every view.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.code.app.downloader.model.DownloadUpdate;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

import app.download.DownloadItem;
import app.promo.FileUtils;

public final class DownloadInfoBindingImpl extends DownloadInfoBinding {

    /**
     * Bit 0x1 marks a new item and 0x2 a full refresh; 0x4/0x8 and 0x10/0x20 are set only in the
     * local copy inside executeBindings and are never stored here.
     */
    public long mDirtyFlags = -1L;

    public DownloadInfoBindingImpl(DataBindingComponent bindingComponent, View root) {
        // All seven slots come from the layout's binding tags, since no id map is passed.
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 7, null, null));
    }
    private DownloadInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (ImageView) bindings[6], (TextView) bindings[1], (TextView) bindings[3], (TextView) bindings[5], (TextView) bindings[4], (TextView) bindings[2]);
        // Fails fast if the binding is built without a binding component, which every image and
        // visibility call in executeBindings goes through.
        ensureBindingComponentIsNotNull(app.ui.ImageLoader.class);
        this.thumbnailView.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.captionView.setTag(null);
        this.fileNameView.setTag(null);
        this.sourceView.setTag(null);
        this.fileSizeView.setTag(null);
        this.urlView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // The variable id is not checked: any id stores the value as the DownloadItem, and a value
        // of another type throws ClassCastException.
        this.mDownloadItem = (DownloadItem) variable;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DownloadItem data = mDownloadItem;
        DownloadUpdate downloadItemDownloadUpdate = null;
        String downloadItemDownloadUpdateGetDownloadOriginalUrl = null;
        boolean downloadItemDownloadUpdateIsImage = false;
        String downloadItemDownloadUpdateGetThumbnailOrFile = null;
        String downloadItemDownloadUpdateGetMetadata = null;
        String captionText = null;
        String fileNameText = null;
        String fileSizeText = null;
        boolean captionVisible = false;
        boolean fileNameVisible = false;
        boolean sourceVisible = false;
        boolean fileSizeVisible = false;
        boolean hasOriginalUrl = false;

        if ((dirtyFlags & 0x3L) != 0) {
                if (data != null) {
                    // A null item leaves the update null, so the caption, file and size texts end
                    // in "null", but every visibility flag stays false and those views are hidden.
                    downloadItemDownloadUpdate = data.update;
                }
                long downloadItemDownloadUpdateGetTotalSize = 0L;
                String downloadItemDownloadUpdateGetDownloadGroupTitle = null;
                String downloadItemDownloadUpdateGetDownloadFile = null;
                if (downloadItemDownloadUpdate != null) {
                    downloadItemDownloadUpdateGetDownloadOriginalUrl = downloadItemDownloadUpdate.getDownloadOriginalUrl();
                    downloadItemDownloadUpdateIsImage = downloadItemDownloadUpdate.isImage();
                    downloadItemDownloadUpdateGetThumbnailOrFile = downloadItemDownloadUpdate.getThumbnailOrFile();
                    downloadItemDownloadUpdateGetDownloadGroupTitle = downloadItemDownloadUpdate.getDownloadGroupTitle();
                    downloadItemDownloadUpdateGetMetadata = downloadItemDownloadUpdate.getMetadata();
                    downloadItemDownloadUpdateGetTotalSize = downloadItemDownloadUpdate.getTotalSize();
                    downloadItemDownloadUpdateGetDownloadFile = downloadItemDownloadUpdate.getDownloadFile();
                }
                // 0x10 (not an image) is what later allows the isVideo call; images skip that call
                // because they already make the thumbnail visible.
                dirtyFlags |= downloadItemDownloadUpdateIsImage ? 0x20L : 0x10L;
                hasOriginalUrl = downloadItemDownloadUpdateGetDownloadOriginalUrl != null;
                captionVisible = downloadItemDownloadUpdateGetDownloadGroupTitle != null;
                // The text is built even when the title is null; captionVisible then hides the
                // view.
                captionText = this.captionView.getResources().getString(R.string.label_caption) + ": " + downloadItemDownloadUpdateGetDownloadGroupTitle;
                sourceVisible = downloadItemDownloadUpdateGetMetadata != null;
                // A size of 0 or less hides the size row, though formatSize still runs on it.
                fileSizeVisible = downloadItemDownloadUpdateGetTotalSize > 0L;
                String formattedSize = FileUtils.formatSize(downloadItemDownloadUpdateGetTotalSize);
                fileNameVisible = downloadItemDownloadUpdateGetDownloadFile != null;
                fileNameText = this.fileNameView.getResources().getString(R.string.label_file) + ": " + downloadItemDownloadUpdateGetDownloadFile;
                // 0x4 (no original URL) is what later allows getDownloadUrl, so the download URL
                // is fetched only when it will be shown.
                dirtyFlags |= hasOriginalUrl ? 0x8L : 0x4L;
                fileSizeText = this.fileSizeView.getResources().getString(R.string.label_file_size) + ": " + formattedSize;
        }

        // Example: a video with no original URL sets 0x10 and 0x4, so both isVideo and
        // getDownloadUrl are called; an image with an original URL sets 0x20 and 0x8 and calls
        // neither.
        boolean downloadItemDownloadUpdateIsVideo = (dirtyFlags & 0x10L) != 0 && downloadItemDownloadUpdate != null
                ? downloadItemDownloadUpdate.isVideo() : false;
        String downloadItemDownloadUpdateGetDownloadUrl = (dirtyFlags & 0x4L) != 0 && downloadItemDownloadUpdate != null
                ? downloadItemDownloadUpdate.getDownloadUrl() : null;
        boolean thumbnailVisible = false;
        String urlText = null;
        if ((dirtyFlags & 0x3L) != 0) {
            // the original url wins over the download url
            String url = hasOriginalUrl ? downloadItemDownloadUpdateGetDownloadOriginalUrl : downloadItemDownloadUpdateGetDownloadUrl;
            // The thumbnail shows only for images and videos.
            thumbnailVisible = downloadItemDownloadUpdateIsImage || downloadItemDownloadUpdateIsVideo;
            urlText = this.urlView.getResources().getString(R.string.label_url) + ": " + url;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // loadImage runs even when the thumbnail is about to be hidden, and it gets null when
            // there is no update.
            mBindingComponent.getDataBindingUtils().loadImage(this.thumbnailView, downloadItemDownloadUpdateGetThumbnailOrFile);
            mBindingComponent.getDataBindingUtils().setVisible(this.thumbnailView, thumbnailVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.captionView, captionText);
            mBindingComponent.getDataBindingUtils().setVisible(this.captionView, captionVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileNameView, fileNameText);
            mBindingComponent.getDataBindingUtils().setVisible(this.fileNameView, fileNameVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sourceView, downloadItemDownloadUpdateGetMetadata);
            mBindingComponent.getDataBindingUtils().setVisible(this.sourceView, sourceVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileSizeView, fileSizeText);
            mBindingComponent.getDataBindingUtils().setVisible(this.fileSizeView, fileSizeVisible);
            // urlView's visibility is never set here, so it stays as the layout defines it.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.urlView, urlText);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means no observed field ever forces a rebind.
        return false;
    }
}
