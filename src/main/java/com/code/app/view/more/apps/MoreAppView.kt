/*
 * Scroll view that, once inflated inside a BaseActivity, gets a MoreAppListViewModel from that
 * activity. It binds the view model to a MoreAppListAdapter on the listView RecyclerView and loads
 * the list. Views are looked up through findCachedView, which caches them by id.
 */
package com.code.app.view.more.apps

import adapters.MoreAppListAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import clicks.ItemClickHandler
import com.applovin.mediation.adapters.inmobi.R
import com.code.app.view.base.BaseActivity

class MoreAppView(context: Context, attr: AttributeSet) : NestedScrollView(context, attr) {

    var listViewModel: MoreAppListViewModel? = null
    var listAdapter: MoreAppListAdapter? = null

    // Views already looked up, keyed by id
    val viewCache = LinkedHashMap<Int, View>()

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The layout editor preview has no activity, so setup stops here.
        if (isInEditMode) return

        // This check stops a repeated call from building a second adapter.
        if (listViewModel == null) {
            val context = context as? BaseActivity ?: return
            listViewModel = context.obtainViewModel(MoreAppListViewModel::class.java)
            listAdapter = MoreAppListAdapter(findCachedView(R.id.listView) as RecyclerView, listViewModel!!, context)
            // fetch publishes the whole list at once, so there are no further pages to load.
            listAdapter?.setLoadMoreEnabled(false)
            listAdapter?.clickHandler = ItemClickHandler(context, 4)
            listViewModel?.reload()
        }
    }

    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id) ?: return null
            viewCache[id] = view
        }
        return view
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
