package app.adapter

import android.util.SparseIntArray

/** Rows of several layouts in one list: the item's type picks the row's layout. */
abstract class MultiItemTypeAdapter {
    private val layouts = SparseIntArray()

    fun addItemType(type: Int, layoutId: Int) {
        layouts.put(type, layoutId)
    }

    fun getLayoutId(type: Int): Int = layouts.get(type)

    abstract fun getItemViewType(item: Any): Int
}
