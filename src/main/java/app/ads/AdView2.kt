/*
 * Host view that ad loaders draw into, with a hook for destroy events.
 */
package app.ads

import android.content.Context
import android.view.View
import android.view.ViewGroup

interface AdView2 {
    fun getContext(): Context

    fun addView(view: View, params: ViewGroup.LayoutParams?)

    fun setAdVisible(visible: Boolean)

    fun interface DestroyListener {
        fun onDestroy()
    }
}
