/*
 * Shows the reward profile. It has a toolbar whose ad item refreshes the ad binding, a non-paging,
 * non-refreshable item list backed by RewardProfileViewModel, and a redeem button that reloads
 * that list. loadAd pushes the current reward from RewardAdManager into the data binding. It runs
 * from initListeners, on each loadState change and from the menu item. Views are cached by id
 * until onDestroyView clears them.
 */
package com.code.app.view.main.reward

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.code.app.view.base.BaseDataBindingFragment
import com.google.android.material.button.MaterialButton
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import app.databinding.RewardBinding
import javax.inject.Inject
import app.reward.redeem.RedeemItemClickHandler
import app.reward.redeem.RewardAdManager
import rewardlist.RewardListController
import dagger.Lazy

class RewardProfileFragment : BaseDataBindingFragment<RewardBinding>() {

    @Inject lateinit var rewardAdManager: Lazy<RewardAdManager>

    /**
     * Resolved once on first use, so the list controller and every reload call share this one view
     * model instance.
     */
    private val viewModelLazy by lazy(LazyThreadSafetyMode.NONE) { ViewModelProvider(this, viewModelFactory)[RewardProfileViewModel::class.java] }

    override fun initViews() {
        setupToolbar(findCachedView<Toolbar>(R.id.toolbar)!!)
        findCachedView<Toolbar>(R.id.toolbar)!!.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.menuAd) {
                loadAd()
            }
            // Returning true marks every menu click as handled, including ids other than menuAd.
            true
        }
        RewardListController(findCachedView<RecyclerView>(R.id.listView)!!, viewModelLazy, this).also {
            it.setRefreshable(false)
            it.setPaging(false)
            // A row opens the redeem confirmation of what it buys.
            it.clickHandler = RedeemItemClickHandler(this, 0)
        }.run {
            // The redeem button only reloads the item list through the view model.
            findCachedView<MaterialButton>(R.id.btnRedeem)!!.setOnClickListener {
                viewModelLazy.reload()
            }
        }
    }

    override fun initObservers() {
        // The observed value is ignored, and loadAd reads getReward afresh each time. Observing
        // with the fragment as owner stops updates once it is destroyed.
        rewardAdManager.get().loadState.observe(this) { loadAd() }
    }

    override fun initListeners() {
        loadAd()
        viewModelLazy.reload()
    }

    fun loadAd() {
        // executePendingBindings applies the new value now instead of at the next frame.
        getBinding().setVariable(1, rewardAdManager.get().getReward())
        getBinding().executePendingBindings()
    }

    override fun getLayoutRes() = R.layout.fragment_reward_profile

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private val viewCache = mutableMapOf<Int, View>()

    fun <T : View> findCachedView(id: Int): T? {
        return (viewCache[id] ?: view?.findViewById<T?>(id)?.also { viewCache[id] = it }) as? T
    }

    companion object {
        const val DEFAULT_VALUE = 0
        const val DEFAULT_VALUE2 = 0
    }

}
