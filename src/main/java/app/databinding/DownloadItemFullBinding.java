/*
 * Declares a fuller download row binding. Beside the row's DownloadItemView, thumbnail and status
 * text, it adds an AppCompatImageView icon and a name view, and declares an abstract
 * setDownloadItem for a concrete binding to fill them from mDownloadItem.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.code.app.view.download.DownloadItemView;

import app.download.DownloadItem;

public abstract class DownloadItemFullBinding extends ViewDataBinding {

    public final DownloadItemView itemView;
    public final ImageView thumbnailView;
    public final AppCompatImageView iconView;
    public final TextView nameView;
    public final TextView statusView;

    public DownloadItemFullBinding(Object obj, View root, DownloadItemView itemView, ImageView thumbnailView, AppCompatImageView iconView, TextView nameView, TextView statusView) {
        // The 0 local field count means nothing inside the item is observed; the views change only
        // after setDownloadItem or a refresh.
        super(obj, root, 0);
        this.itemView = itemView;
        this.thumbnailView = thumbnailView;
        this.iconView = iconView;
        this.nameView = nameView;
        this.statusView = statusView;
    }
    public abstract void setDownloadItem(DownloadItem DownloadItem);
    public DownloadItem mDownloadItem;
}
