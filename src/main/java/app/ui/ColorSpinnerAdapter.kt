package app.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.SimpleAdapter
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

/**
 * Shows a list of string maps in a spinner through SimpleAdapter, binding each key in from to the
 * matching view id in to on list_item_spinner. Every drop-down row is coloured, so the row at
 * selectedPosition stands out from the rest.
 */
class ColorSpinnerAdapter(
    data: List<HashMap<String, String>>, from: Array<String>,
    to: IntArray, val selectedPosition: Int, context: Context
) : SimpleAdapter(context, data, R.layout.list_item_spinner, from, to) {


    /**
     * Rows can be recycled, so every row's background is set, not only the selected one. With
     * selectedPosition 2, row 2 gets colorCardBackgroundSelected and rows 0, 1 and 3 get
     * colorCardBackground. A position that matches no row leaves every row plain.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return super.getDropDownView(position, convertView, parent)
            .apply {
                setBackgroundColor(
                    androidx.core.content.ContextCompat.getColor(context, when (position) {
                        selectedPosition -> R.color.colorCardBackgroundSelected
                        else -> R.color.colorCardBackground
                    })
                )
            }
    }
}
