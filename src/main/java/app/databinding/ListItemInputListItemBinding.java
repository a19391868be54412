/*
 * Base binding of an input-list row: it keeps the row's title TextView and the ListInputItem that
 * the generated subclass shows in it.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import ui.dialog.ListInputItem;

/** The binding of list_item_input_list_item (variable 1: the row's ListInputItem). */
public abstract class ListItemInputListItemBinding extends ViewDataBinding {

    public ListInputItem mItem;

    public ListItemInputListItemBinding(Object obj, View root, TextView tvTitle) {
        super(obj, root, 0);
        this.tvTitle = tvTitle;
    }
    public final TextView tvTitle;
}
