package recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of an [ItemAdapter]; clicks on the views of [addClickableViewId] go to its child-click listener. */
open class ItemViewHolderBase(view: View) : RecyclerView.ViewHolder(view) {
    val clickableViewIds = LinkedHashSet<Int>()

    fun addClickableViewId(id: Int) {
        clickableViewIds.add(id)
    }
}
