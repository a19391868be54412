/*
 * Tab fragment base whose view cache, tabCache, is emptied when its view is destroyed.
 */
package com.code.app.view.base

abstract class BaseTabFragment: BaseFragment() {

    protected open val tabCache = mutableMapOf<Any, Any?>()

    override fun clearViewCache() {
        tabCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
