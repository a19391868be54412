/*
 * Maps each more-menu entry to one of two row layouts, converting the entry's viewType through
 * AdTypeMapper.ordinal.
 */
package more

import mapping.AdTypeMapper
import app.adapter.MultiItemTypeAdapter
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

internal class MoreMenuAdapter : MultiItemTypeAdapter() {

    init {
        addItemType(0, R.layout.list_item_more)
        addItemType(1, R.layout.list_item_more_app)
    }

    override fun getItemViewType(item: Any): Int {
        val moreItem = item as MoreMenuItem
        return AdTypeMapper.ordinal(moreItem.viewType)
    }
}
