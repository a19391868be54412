/*
 * Loads the list of reward items on reload. It decrypts two asset strings with a key from the app
 * config, falling back to the ad manager's secretData, parses the result as JSON into BuyItem
 * objects and publishes it through reset. The work runs on the IO dispatcher, and the result is
 * assigned back on the view model's scope.
 */
package com.code.app.view.main.reward

import androidx.lifecycle.viewModelScope
import com.code.app.view.main.reward.model.BuyItem
import com.code.data.utils.EncryptUtils
import app.download.provider.AppConfigHolder
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.paging.ListViewModel
import app.reward.redeem.BuyItemListType
import app.reward.redeem.RewardAdManager
import dagger.Lazy

class RewardProfileViewModel : ListViewModel<List<BuyItem>>() {
    @Inject
    lateinit var rewardAdManager: Lazy<RewardAdManager>

    override fun reload() {
        loadItemList()
    }

    override fun fetch() {
    }

    private fun loadItemList() = viewModelScope.launch {
        val list = withContext(Dispatchers.IO) {
            val adSdk = rewardAdManager.get()
            val secretKey = AppConfigHolder.config.rwdBis ?: adSdk.secretData
            // Any failure while decrypting or parsing is logged and turned into an empty list, so
            // reset still receives a value.
            return@withContext runCatching {
                val items: List<BuyItem> = adSdk.gson.fromJson(
                    EncryptUtils.cipher.decrypt(secretKey, adSdk.assets.getString("rwp"), adSdk.assets.getString("rws")), BuyItemListType().type
                )
                items
            }.getOrElse { Logger.d(it); emptyList() }.toList()
        }
        reset.value = list
    }
}
