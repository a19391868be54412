/*
 * Contract for a host that controls a swipe-to-refresh gesture and its indicator.
 */
package app.dialog

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

interface SwipeRefreshHost {
    fun setRefreshing2(refreshing: Boolean)
    fun setAllowRefresh(allow: Boolean)
    fun setRefreshListener(callback: SwipeRefreshLayout.OnRefreshListener)
}
