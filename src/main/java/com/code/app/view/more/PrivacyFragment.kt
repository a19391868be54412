/*
 * Shows the privacy page in a WebView under a toolbar. The page address comes from the shared app
 * config, or from a fixed fallback when the config has none. Views are looked up through
 * findCachedView, and the cache is emptied whenever the view hierarchy goes away.
 */
package com.code.app.view.more

import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import app.download.provider.AppConfigHolder
import com.code.app.view.base.BaseFragment
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

class PrivacyFragment : BaseFragment() {

    // Views already looked up, keyed by id
    val viewCache = LinkedHashMap<Int, View>()

    override fun getLayoutRes(): Int {
        return R.layout.fragment_reward_privacy
    }

    override fun initViews() {
        setupToolbar(findCachedView(R.id.toolbar) as Toolbar)
    }

    override fun initListeners() {
        val config = AppConfigHolder.config
        val webView = findCachedView(R.id.webView) as WebView?
        webView?.loadUrl(config.privacy ?: "https://www.app-site.example/privacy.html")
    }

    override fun initObservers() {
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * When the fragment has no view yet, or no view has this id, the method returns null and
     * caches nothing, so a later call tries the lookup again.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById<View>(id) ?: return null
            viewCache[id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }
}
