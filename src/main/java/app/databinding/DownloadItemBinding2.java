/*
 * Declares the view binding for a download list row: the row's DownloadItemView, a thumbnail and
 * two text views. setDownloadItem is the typed setter that DownloadItemBindingImpl uses both for
 * direct calls and from setVariable.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.code.app.view.download.DownloadItemView;

import app.download.DownloadItem;

public abstract class DownloadItemBinding2 extends ViewDataBinding {

    public final DownloadItemView itemView;
    public final ImageView thumbnailView;
    public final TextView titleView;
    public final TextView statusView;

    public DownloadItemBinding2(Object obj, View root, DownloadItemView itemView, ImageView thumbnailView, TextView titleView, TextView statusView) {
        // No observable fields are tracked; rebinds come from setDownloadItem or invalidateAll.
        super(obj, root, 0);
        this.itemView = itemView;
        this.thumbnailView = thumbnailView;
        this.titleView = titleView;
        this.statusView = statusView;
    }
    public abstract void setDownloadItem(DownloadItem DownloadItem);
    public DownloadItem mDownloadItem;
}
