package clicks

import android.app.Activity
import android.content.Context
import android.view.View
import app.util.AppUtils
import com.code.domain.app.model.App
import recycler.ItemAdapter

/** A click on a row of the other-apps list opens the app's link. */
class ItemClickHandler(private val context: Context, val kind: Int) : ItemAdapter.OnItemClickListener {
    override fun onItemClick(adapter: ItemAdapter<*, *>, view: View, position: Int) {
        val app = adapter.getItemOrNull(position) as? App ?: return
        val link = app.getLink() ?: return
        (context as? Activity)?.let { AppUtils.openUrl(it, link) }
    }
}
