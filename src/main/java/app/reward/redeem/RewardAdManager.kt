/*
 * Keeps a record of rewarded-ad grants and limits how many rewarded ads can be shown per day and
 * per hour. getReward reads the Reward record once from an encrypted JSON file through loadReward
 * and then keeps it in memory; saveReward writes it back. Both reading and saving drop timestamps
 * from earlier days. showRewardAds checks the limits, notes the first use and shows a ready ad or
 * waits for one to load, and a shown ad's reward is passed to addGemCoroutine at most once.
 */
package app.reward.redeem

import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import app.ads.AdManager
import app.ads2.AdLoader2
import app.reward.redeem.RewardEarnedListener
import logging.Logger
import app.paging.FragmentNavigator
import app.media3.ActivityUtils
import com.code.app.view.main.reward.RewardProfileFragment
import com.code.app.view.main.reward.model.Reward
import com.code.app.view.main.reward.model.RewardConfig
import com.code.data.utils.EncryptUtils
import com.google.gson.Gson
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import prefs.StringLookup
import app.dialog.LoadingDialog
import ui.ListFactory
import androidx.lifecycle.lifecycleScope
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

class RewardAdManager(val context: Context, private val adManager: AdManager,
                      val gson: Gson, val assets: StringLookup,
                      val navigator: FragmentNavigator) {
    val secretData = "kr9r03O25lgywNi+0VgUiM9uYu/JhoNMn7S9O8pPLcv+5GuVwVq499iLGQ5yq9koiuLSCwtXbRCx95dtDW/KlC/v2H7keH6Q5j0xfuPserDqQmel74TFv81zVco7+Fo7KN6MQqX8piWdyIn9pAfSkhvcKIGAd6eAH8cCbroVTrdvawA6gCrt24w9y5h/s+iPwxKbTHels4BmtuEJFqFRYYejLP4R/JzpAYz5H6yrpaRaksGwmOiG3FLe2/RHXQ4u6+lpTyuo+aGd4SZEwyD/f0l2s/scPtZDi4TMzBFdCZeINne9Ke6y9hp3bdjSDVpvlGp0fnSeF4VgjbdyRdC6/ZZGKJAbKlK78wC1rOc98bEoe2IuYXJodgWG+lWt7LHkghaCeUcGEEdiWCdl+Hrw+N3U0z9CjM6NgKN6cOd8LaXIsvdg04EXHGNMg2gnW45S"
    val defaultConfig = "98102j+jTfxp8+MIoy9n8CHtblc+yCLAveB5teGPvfw="

    /**
     * Supplies maxPerDay and maxPerHour to the limit checks; this class never reassigns it.
     */
    internal var rewardConfig = RewardConfig()
    internal var reward: Reward? = null
    var userId = ""
    val loadState = MutableLiveData<Boolean>()

    /**
     * Prunes old days, updates the cached copy, then encrypts to rw.so using the rwp and rws
     * lookups; a failure is only logged, so the cache and the file can then differ.
     */
    fun saveReward(reward: Reward) {
        reward.todayRewards = ArrayList(getTodayRewardTimes(reward))
        this.reward = reward
        runCatching {
            val encryptedJson = EncryptUtils.cipher.encrypt(gson.toJson(reward), assets.getString("rwp"), assets.getString("rws"))
            File(context.filesDir, "rw.so").writeText(encryptedJson)
        }.onFailure {
            Logger.error(it)
        }
    }

    fun getReward(): Reward {
        if (reward == null) {
            reward = loadReward()
        }
        // loadReward never returns null, so the field is set by this point.
        return reward!!
    }

    /**
     * Keeps only timestamps that DateUtils.isToday puts in the current local day, so a grant from
     * yesterday at 23:50 is dropped.
     */
    fun getTodayRewardTimes(reward: Reward): List<Long> {
        return reward.todayRewards.filter { DateUtils.isToday(it) }
    }

    /**
     * Cuts the current time back to the start of the hour and counts today's grants in that
     * one-hour window: at 14:37 with maxPerHour 3, grants at 14:05, 14:20 and 14:30 fall in
     * [14:00, 15:00) and give true, but a grant at 13:59 does not count.
     */
    fun hasReachedHourlyLimit(): Boolean {
        val calendar = Calendar.getInstance()
        calendar.time = Date(System.currentTimeMillis())
        calendar.set(Calendar.MILLISECOND, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MINUTE, 0)
        val startOfHour = calendar.time.time
        val endOfHour = startOfHour + 60 * 60 * 1000L
        val sorted = getTodayRewardTimes(getReward()).sortedWith(naturalOrder())
        return (sorted.filter { it >= startOfHour && it < endOfHour }.size >= rewardConfig.maxPerHour)
    }

    /**
     * The first use is stamped and saved whether or not the user presses OK, which only runs
     * onOpenGiftBox.
     */
    fun openGiftBoxInfo(activity: FragmentActivity, onOpenGiftBox: () -> Unit) {
        ListFactory.alert(context = activity, themeId = R.style.AppTheme_Alert) {
            titleId = R.string.dialog_gift_box_usage_title
            customView = android.view.View.inflate(activity, R.layout.fragment_reward_gift_box_usage, null)
            setPositiveButton(R.string.btnOk) {
                onOpenGiftBox()
            }
        }

        // A firstUsedAt of 0 means the record was never used; it is set before the IO save starts,
        // so a second call sees the stamp right away.
        if (getReward().firstUsedAt == 0L) {
            getReward().firstUsedAt = System.currentTimeMillis()
            activity.lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    saveReward(getReward())
                }
            }
        }
    }

    /**
     * Builds the profile fragment through the manager's FragmentFactory with an empty bundle and
     * hands it to the navigator.
     */
    fun openRewardProfile(activity: FragmentActivity) {
        val fragmentManager = activity.supportFragmentManager
        val className = RewardProfileFragment::class.java.name
        val bundle = Bundle()
        val classLoader = Fragment::class.java.classLoader!!
        val fragment = fragmentManager.fragmentFactory.instantiate(classLoader, className)
        fragment.arguments = bundle
        navigator.addFragment(fragmentManager, fragment, null)
    }

    /**
     * A missing file, or one that fails to decrypt or parse, gives a fresh Reward, with any error
     * only logged.
     */
    fun loadReward(): Reward {
        var reward = Reward()
        val rewardFile = File(context.filesDir, "rw.so")
        if (rewardFile.exists()) {
            runCatching {
                val decrypted = EncryptUtils.cipher.decrypt(rewardFile.readText(), assets.getString("rwp"), assets.getString("rws"))
                reward = gson.fromJson(decrypted, Reward::class.java) ?: reward
            }.onFailure {
                Logger.error(it)
            }
        }
        reward.todayRewards = ArrayList(getTodayRewardTimes(reward))
        return reward
    }

    private fun showLoadedRewardAd(activity: FragmentActivity, adLoader: AdLoader2) {
        // Returns without a signal if the ad is not ready or the activity is closing.
        if (!adLoader.isReady() || activity.isFinishing || activity.isDestroyed)
            return
        // Lets a shown ad grant its reward only once
        val rewardPending = AtomicBoolean()
        rewardPending.set(true)

        val listener = object : RewardEarnedListener {
            override fun onRewardEarned(rewardedAmount: Int, rewardedName: String) {
                Logger.debug("Reward earned $rewardedName $rewardedAmount")
                // Locking on the flag lets only the first callback pass the check and clear the
                // flag, so repeated callbacks grant nothing.
                synchronized(rewardPending) {
                    if (!rewardPending.get())
                        return
                    rewardPending.set(false)
                    activity.lifecycleScope.launch {
                        addGemCoroutine(activity, rewardedName, rewardedAmount)
                    }
                }
            }
        }
        runCatching {
            // Nothing loads when resetAndSelect returns null; errors are logged and not passed to
            // the caller.
            adLoader.cache.resetAndSelect(adLoader.settings)?.let {
                it.load(activity, AdLoader2.AdSourceListener(it.getRequest().sourceName, listener), null)
            }
        }.onFailure {
            Logger.error(it)
        }
    }

    /**
     * The daily limit is checked first, so a user over both limits sees only the daily alert; this
     * method adds no timestamp to todayRewards.
     */
    fun showRewardAds(activity: FragmentActivity, handleLoadedAfterAbort: (() -> Unit)?) {
        if (hasReachedDailyLimit()) {
            ListFactory.alert(activity, R.style.AppTheme_Alert, GiftBoxMaxDayAlert(this, activity))
            return
        }
        if (hasReachedHourlyLimit()) {
            ListFactory.alert(activity, R.style.AppTheme_Alert, GiftBoxMaxHourAlert)
            return
        }
        if (getReward().firstUsedAt == 0L) {
            getReward().firstUsedAt = System.currentTimeMillis()
            activity.lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    saveReward(getReward())
                }
            }
        }

        val adLoader = adManager.rewarded.get()
        if (adLoader.isReady()) {
            showLoadedRewardAd(activity, adLoader)
        } else {
            // Cleared when the user dismisses the waiting dialog
            val showing = AtomicBoolean().apply { set(true) }
            // Its callback clears showing and shows a toast, while the ad keeps loading in the
            // background.
            LoadingDialog.show(activity, R.raw.gift_box, ImageView.ScaleType.FIT_CENTER, activity.getString(R.string.message_fetching_gift), true, activity.getString(R.string.btn_later), false) {
                showing.set(false)
                ActivityUtils.showToast(activity, R.string.message_prompt_gift_box_will_shaking, 0)
            }
            // When loading ends, the dialog and its shared reference are cleared. A user still
            // waiting gets the ad or a no-ad alert; otherwise handleLoadedAfterAbort runs if it
            // was given.
            adLoader.load {
                runCatching {
                    LoadingDialog.dialog?.cancel()
                }.onFailure {
                    Logger.error(it)
                }
                LoadingDialog.dialog = null
                if (showing.get()) {
                    if (adLoader.isReady()) {
                        showLoadedRewardAd(activity, adLoader)
                    } else {
                        ListFactory.alert(activity, null, NoRewardAdAlert)
                    }
                } else {
                    handleLoadedAfterAbort?.invoke()
                }
            }
        }
    }

    /**
     * With maxPerDay 5, five grants stamped today make this true.
     */
    fun hasReachedDailyLimit(): Boolean {
        return getTodayRewardTimes(getReward()).size >= rewardConfig.maxPerDay
    }

}
