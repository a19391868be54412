package ui.dialog;

import android.view.View;

import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

import java.util.List;

import kotlin.jvm.functions.Function1;
import recycler.ItemAdapter;

/**
 * The whitelist dialog's row button: the row goes and the rest of the list is saved. It stood in
 * app.downloader.manager.MultiActionHandler (mode 1).
 */
public final class ListInputRemoveClick implements ItemAdapter.OnItemChildClickListener {
    public final Object first;

    public final Object second;

    public ListInputRemoveClick(Object object, Object object2) {
        this.first = object;
        this.second = object2;
    }

    @Override
    public final void onItemChildClick(ItemAdapter itemAdapter, View view, int n2) {
        Function1 onSaveChanged = (Function1) this.first;
        ItemAdapter itemAdapter2 = (ListInputAdapter) this.second;
        // Only the action button removes a row.
        if (view.getId() == R.id.ibAction) {
            itemAdapter.data.remove(n2);
            int n3 = n2 + 0;
            itemAdapter.notifyItemRemoved(n3);
            itemAdapter.onDataSizeChanged(0);
            // Rebinds the rows after the removed one so their positions update. For example, with
            // 5 rows, removing index 1 leaves 4 rows, and rows 1..3 change.
            itemAdapter.notifyItemRangeChanged(n3, itemAdapter.data.size() - n3);
            // The callback receives the second adapter's data, not the clicked adapter's.
            List list = itemAdapter2.data;
            onSaveChanged.invoke(list);
        }
    }
}
