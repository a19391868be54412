/*
 * Declares the view binding for a download's detail panel: a thumbnail and five text views for
 * caption, file name, source, size and URL, all filled from the DownloadItem slot by
 * DownloadInfoBindingImpl.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.download.DownloadItem;

public abstract class DownloadInfoBinding extends ViewDataBinding {

    public final ImageView thumbnailView;
    public final TextView captionView;
    public final TextView fileNameView;
    public final TextView sourceView;
    public final TextView fileSizeView;
    public final TextView urlView;

    public DownloadInfoBinding(Object obj, View root, ImageView thumbnailView, TextView captionView, TextView fileNameView, TextView sourceView, TextView fileSizeView, TextView urlView) {
        // No observable fields are tracked, so the panel changes only when the item is set again
        // or the binding is invalidated.
        super(obj, root, 0);
        this.thumbnailView = thumbnailView;
        this.captionView = captionView;
        this.fileNameView = fileNameView;
        this.sourceView = sourceView;
        this.fileSizeView = fileSizeView;
        this.urlView = urlView;
    }
    public DownloadItem mDownloadItem;
}
