/*
 * Shows a congratulation screen whose exit button triggers the activity's back handling. The
 * shared isShown flag records whether an instance is alive: it is set when views are initialised
 * and cleared in onDestroy. Views are cached by id, and onDestroyView empties the cache so a
 * recreated view is looked up afresh.
 */
package com.code.app.view.main.reward

import android.view.View
import com.code.app.view.base.BaseFragment
import com.google.android.material.button.MaterialButton
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

class CongratulationFragment : BaseFragment() {

    private val viewCache = mutableMapOf<Int, View>()

    override fun initViews() {
        findCachedView<MaterialButton>(R.id.btnExit)?.setOnClickListener { activity?.onBackPressed() }
        isShown = true
    }

    override fun onDestroy() {
        super.onDestroy()
        isShown = false
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun initObservers() {
    }

    override fun initListeners() {
    }

    override fun getLayoutRes() = R.layout.fragment_reward_congratulation

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private fun <T : View> findCachedView(id: Int): T? {
        return (viewCache[id] ?: view?.findViewById<T?>(id)?.also { viewCache[id] = it }) as? T
    }

    companion object {
        var isShown = false
    }

}
