/*
 * Loads the saved reward record and decrypts and parses the reward config on the IO dispatcher,
 * storing both on the manager.
 */
package app.reward.redeem

import app.download.provider.AppConfigHolder
import com.code.app.view.main.reward.model.RewardConfig
import com.code.data.utils.EncryptUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

internal suspend fun RewardAdManager.loadRewardCoroutine() {
    withContext(Dispatchers.IO) {
        with(this@loadRewardCoroutine) {
            reward = loadReward()
            // Cached remote config, or the bundled default when none is cached
            val encryptedConfig = AppConfigHolder.config.rwdCf ?: defaultConfig
            rewardConfig = try {
                gson.fromJson(
                    EncryptUtils.cipher.decrypt(encryptedConfig, assets.getString("rwp"), assets.getString("rws")),
                    RewardConfig::class.java
                )
            } catch (throwable: Throwable) {
                Logger.d(throwable)
                RewardConfig()
            }
        }
    }
}
