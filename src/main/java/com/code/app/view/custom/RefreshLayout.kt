/*
 * Styles a swipe-to-refresh layout with the app's colors once inflated. It serves the
 * SwipeRefreshHost calls by forwarding each one to the matching SwipeRefreshLayout listener,
 * enabled or refreshing setter.
 */
package com.code.app.view.custom

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dialog.SwipeRefreshHost
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

class RefreshLayout : SwipeRefreshLayout, SwipeRefreshHost {

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The spinner cycles through these four colors in order, so primary appears three times
        // for each dark.
        setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorPrimaryDark,
            R.color.colorPrimary,
            R.color.colorPrimary
        )
        setProgressBackgroundColorSchemeResource(R.color.colorRefreshBackground)
    }

    override fun setRefreshListener(listener: SwipeRefreshLayout.OnRefreshListener) {
        setOnRefreshListener(listener)
    }

    override fun setAllowRefresh(allow: Boolean) {
        isEnabled = allow
    }

    override fun setRefreshing2(refreshing: Boolean) {
        isRefreshing = refreshing
    }
}
