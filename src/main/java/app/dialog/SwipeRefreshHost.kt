package app.dialog

import refresh.RefreshLayout

/**
 * Lets a screen drive pull-to-refresh: spinner state, gesture enablement and the refresh listener.
 */
interface SwipeRefreshHost {
    fun setRefreshing(refreshing: Boolean)
    fun setAllowRefresh(allow: Boolean)
    fun setRefreshListener(callback: RefreshLayout.OnRefreshListener)
}
