/*
 * Listeners for one file row: the check box writes its row item's willDownload flag, and two focus
 * listeners, one per region field, ask the adapter to check both region times when either field
 * loses focus. Both read the start and end fields from the row view, so each check sees the
 * current pair.
 */
package app.filelist.ui

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import app.databinding.ListItemFileInfoBinding
import app.paging.ItemViewHolder
import com.code.app.downloader.model.FileInfo
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

/** A row's check box: whether its file is downloaded. */
class ItemSelectCheckListener(
    private val adapter: FileInfoListAdapter,
    private val holder: ItemViewHolder<ListItemFileInfoBinding>
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        // The position is read at click time, not at bind time, so a moved row updates its own
        // item; a null item is skipped.
        adapter.getItemAt(holder.bindingAdapterPosition)?.willDownload = checked
    }
}

/** The region start field: leaving it checks the times. */
class HLSFetch(private val adapter: FileInfoListAdapter, private val itemView: View, private val item: FileInfo) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Only losing focus triggers the check; gaining focus does nothing.
        if (!hasFocus) adapter.validateRegionTimes(v.context, itemView.findViewById<EditText>(R.id.regionStartTime), itemView.findViewById<EditText>(R.id.regionEndTime), item)
    }
}

/** The region end field: leaving it checks the times. */
class RegionEndFocusListener(private val adapter: FileInfoListAdapter, private val itemView: View, private val item: FileInfo) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) adapter.validateRegionTimes(v.context, itemView.findViewById<EditText>(R.id.regionStartTime), itemView.findViewById<EditText>(R.id.regionEndTime), item)
    }
}
