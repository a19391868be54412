/*
 * Binds one row of the download list. setDownloadItem stores the item, sets dirty bit 0x1 and
 * requests a rebind. executeBindings then reads the item's DownloadUpdate and pushes progress,
 * speed, ETA and state into the row view. It then asks Glide for a thumbnail or an audio icon and
 * sets the two image views and the two texts. Thumbnail visibility depends on a dirty bit chosen
 * from the image and video checks.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.code.app.downloader.model.DownloadUpdate;
import com.code.app.view.download.DownloadItemView;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

import java.util.Objects;

import app.download.DownloadItem;
import app.promo.PromoConstants;
import app.utils.DataBindingUtils;

public final class DownloadItemBindingImpl extends DownloadItemBinding2 {

    /**
     * Bit 0x1 marks a new item and 0x2 a full refresh; higher bits are set only in the local copy
     * during executeBindings.
     */
    public long mDirtyFlags = -1L;

    /**
     * Image view from slot 3 that has no field in the base class; it is shown only for videos.
     */
    public final ImageView mOldImageView;

    public static final SparseIntArray viewIdMap;
    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.tvExtra, 5);
        viewIdMap.put(R.id.tvDownloaded, 6);
        viewIdMap.put(R.id.progressBar, 7);
        viewIdMap.put(R.id.tvPercent, 8);
        viewIdMap.put(R.id.tvSpeed, 9);
        viewIdMap.put(R.id.tvETA, 10);
        viewIdMap.put(R.id.ibDelete, 11);
        viewIdMap.put(R.id.ibRepost, 12);
        viewIdMap.put(R.id.ibDownload, 13);
        viewIdMap.put(R.id.ibInfo, 14);
    }
    public DownloadItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The 15 slots are 0 to 4 from binding tags plus 5 to 14 placed by id through viewIdMap;
        // those ten are not kept as fields.
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 15, null, viewIdMap));
    }
    private DownloadItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (DownloadItemView) bindings[0], (ImageView) bindings[2], (TextView) bindings[4], (TextView) bindings[1]);
        // Fails fast when no binding component is supplied, since executeBindings calls
        // getDataBindingUtils on it.
        ensureBindingComponentIsNotNull(app.ui.ImageLoader.class);
        this.itemView.setTag(null);
        this.thumbnailView.setTag(null);
        this.mOldImageView = (ImageView) bindings[3];
        this.mOldImageView.setTag(null);
        this.titleView.setTag(null);
        this.statusView.setTag(null);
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
        // The id is ignored; any value is cast to DownloadItem, so a value of another type throws
        // ClassCastException.
        setDownloadItem((DownloadItem) variable);
        return true;
    }

    @Override
    public final void setDownloadItem(DownloadItem DownloadItem) {
        // setVariable also routes here, so both paths mark bit 0x1 and request a rebind the same
        // way.
        this.mDownloadItem = DownloadItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock lets an item set during this pass schedule the next one.
            mDirtyFlags = 0;
        }
        DownloadItem data = mDownloadItem;
        DownloadUpdate downloadItemDownloadUpdate = null;
        boolean downloadItemDownloadUpdateIsImage = false;
        boolean downloadItemDownloadUpdateIsVideo = false;
        String downloadItemDownloadUpdateGetDownloadTitle = null;
        String downloadItemDownloadUpdateGetDownloadGroupTitle = null;

        if ((dirtyFlags & 0x3L) != 0) {
                if (data != null) {
                    // A null item leaves the update null, so both texts become null and both image
                    // views are hidden.
                    downloadItemDownloadUpdate = data.downloadUpdate;
                }
                if (downloadItemDownloadUpdate != null) {
                    downloadItemDownloadUpdateIsImage = downloadItemDownloadUpdate.isImage();
                    downloadItemDownloadUpdateGetDownloadGroupTitle = downloadItemDownloadUpdate.getDownloadGroupTitle();
                    downloadItemDownloadUpdateGetDownloadTitle = downloadItemDownloadUpdate.getDownloadTitle();
                    downloadItemDownloadUpdateIsVideo = downloadItemDownloadUpdate.isVideo();
                }
                dirtyFlags |= downloadItemDownloadUpdateIsImage ? 0x20L : 0x10L;
        }

        boolean imageOrVideo = false;
        if ((dirtyFlags & 0x3L) != 0) {
            imageOrVideo = downloadItemDownloadUpdateIsImage || downloadItemDownloadUpdateIsVideo;
            // Example: a video gives imageOrVideo true and bit 0x8, so the thumbnail shows without
            // an audio check; an audio file gives 0x4, isAudio returns true, and the thumbnail
            // still shows.
            dirtyFlags |= imageOrVideo ? 0x8L : 0x4L;
        }
        // isAudio() is only asked when the item is neither image nor video
        boolean downloadItemDownloadUpdateIsAudio = (dirtyFlags & 0x4L) != 0 && downloadItemDownloadUpdate != null
                ? downloadItemDownloadUpdate.isAudio() : false;
        // Visible for image, video or audio; any other type hides the thumbnail.
        boolean thumbnailVisible = (dirtyFlags & 0x3L) != 0 ? imageOrVideo || downloadItemDownloadUpdateIsAudio : false;

        if ((dirtyFlags & 0x3L) != 0) {
            DataBindingUtils dataBindingUtils = mBindingComponent.getDataBindingUtils();
            DownloadItemView view = this.itemView;
            // Throws NullPointerException if the component returns no DataBindingUtils, before any
            // view is touched.
            Objects.requireNonNull(dataBindingUtils);
            // With no item, progress, speed, ETA and state keep their previous values.
            if (data != null) {
                view.setSpeed(data);
                view.setETA(data);
                view.setProgress(data);
                view.setDownloadState(data);
            }
            DataBindingUtils thumbnailUtils = mBindingComponent.getDataBindingUtils();
            ImageView thumbnail = this.thumbnailView;
            Objects.requireNonNull(thumbnailUtils);
            // Any failure while building the Glide request goes to Timber.e instead of aborting
            // the bind. The visibility and text updates below still run.
            try {
                // isAudio is called again here regardless of the dirty bits, so the icon path
                // follows the update itself.
                if (downloadItemDownloadUpdate != null && downloadItemDownloadUpdate.isAudio()) {
                    // audio items show an icon instead of a thumbnail
                    RequestBuilder<Drawable> request = Glide.with(thumbnail).load(R.drawable.ic_baseline_audiotrack_24);
                    PromoConstants promoConstants = PromoConstants.INSTANCE;
                    // This audio request differs from the thumbnail request below only in ending
                    // the option chain with e() instead of d().
                    request.I(PromoConstants.imageTransition)
                            .a(((o4.g_2) new o4.g_2().m(R.color.colorBlack10).i()).e())
                            .into(thumbnail);
                } else {
                    RequestBuilder<Drawable> request = Glide.with(thumbnail)
                            .load(downloadItemDownloadUpdate != null ? downloadItemDownloadUpdate.getThumbnailOrFile() : null);
                    PromoConstants promoConstants = PromoConstants.INSTANCE;
                    RequestBuilder<Drawable> styledRequest = request.I(PromoConstants.imageTransition)
                            .a(((o4.g_2) new o4.g_2().m(R.color.colorBlack10).i()).d());
                    // The local-file request is added only for videos, and only when Intrinsics.areEqual
                    // returns true for getThumbnailOrFile and getThumbnail.
                    if (downloadItemDownloadUpdate != null && downloadItemDownloadUpdate.isVideo()
                            && kotlin.jvm.internal.Intrinsics.areEqual(downloadItemDownloadUpdate.getThumbnailOrFile(), downloadItemDownloadUpdate.getThumbnail())) {
                        // load the local file (by content uri if there is one) as the preview
                        RequestManager manager = Glide.with(thumbnail);
                        Uri uri = downloadItemDownloadUpdate.getFileUri();
                        String source;
                        // A missing content URI, or one whose string is null, falls back to the
                        // download file path.
                        if (uri == null || (source = uri.toString()) == null) {
                            source = downloadItemDownloadUpdate.getDownloadFile();
                        }
                        styledRequest.C((RequestBuilder) manager.load(source).i());
                    }
                    // The main request is started for every non-audio case, including a null
                    // update, which loads null into the view.
                    styledRequest.into(thumbnail);
                }
            } catch (Throwable e) {
                timber.log.Timber.e(e);
            }
            mBindingComponent.getDataBindingUtils().setVisible(this.thumbnailView, thumbnailVisible);
            mBindingComponent.getDataBindingUtils().setVisible(this.mOldImageView, downloadItemDownloadUpdateIsVideo);
            // The title row shows the group title and the status row shows the download title.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, downloadItemDownloadUpdateGetDownloadGroupTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.statusView, downloadItemDownloadUpdateGetDownloadTitle);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields, so only setDownloadItem and invalidateAll trigger rebinds.
        return false;
    }
}
