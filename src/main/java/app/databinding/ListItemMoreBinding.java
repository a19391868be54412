/*
 * Base binding of a more-menu row: it keeps the row's icon, title, subtitle and link-line views
 * and the MoreMenuItem that the generated subclass writes into them.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import more.MoreMenuItem;

/** The binding of list_item_more (variable 1: the row's MoreMenuItem). */
public abstract class ListItemMoreBinding extends ViewDataBinding {

    /**
     * Null until setVariable with id 1 gives the row's item.
     */
    public MoreMenuItem mItem;

    public ListItemMoreBinding(Object obj, View root, ImageView ivIcon, TextView tvTitle, TextView tvSubtitle, TextView tvUrl) {
        super(obj, root, 0);
        this.ivIcon = ivIcon;
        this.tvTitle = tvTitle;
        this.tvSubtitle = tvSubtitle;
        this.tvUrl = tvUrl;
    }
    public final ImageView ivIcon;
    public final TextView tvTitle;
    public final TextView tvSubtitle;
    public final TextView tvUrl;
}
