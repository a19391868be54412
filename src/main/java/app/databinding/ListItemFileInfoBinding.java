package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.code.app.downloader.model.FileInfo;

/**
 * A file of the add-download dialog: its thumbnail, its name and its size, from mItem (null until
 * set).
 */
public abstract class ListItemFileInfoBinding extends ViewDataBinding {

    public final ImageView thumbnailView;
    public final EditText nameView;
    public final TextView sizeView;

    public ListItemFileInfoBinding(Object obj, View root, ImageView thumbnailView, EditText nameView, TextView sizeView) {
        super(obj, root, 0);
        this.thumbnailView = thumbnailView;
        this.nameView = nameView;
        this.sizeView = sizeView;
    }

    public FileInfo mItem;
}
