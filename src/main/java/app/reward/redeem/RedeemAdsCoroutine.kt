/*
 * Spends reward gems on ad-free days: redeemAds checks and updates the stored reward on the IO
 * dispatcher under a lock, then shows the outcome in a dialog and logs an analytics event. The
 * RedeemAdsResult value carries the outcome from the locked section to the dialog.
 */
package app.reward.redeem

import android.os.Bundle
import android.text.format.DateFormat
import androidx.fragment.app.FragmentActivity
import app.media3.ActivityUtils
import ui.ListFactory
import com.code.app.view.main.reward.model.BuyItem
import com.google.firebase.analytics.FirebaseAnalytics
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date

suspend fun redeemAds(manager: RewardAdManager, item: BuyItem, activity: FragmentActivity,  finished: (() -> Unit)?) {
    // At most 30 days can be redeemed at once
    if(item.days > 30){
        // Returns before touching gems, so no dialog, event or finished callback follows.
        return
    }
    val result = withContext(Dispatchers.IO) {
        // Locks on the reward object so concurrent redemptions against it read and write gems one
        // at a time.
        synchronized(manager.getReward()) {
            val data = manager.getReward()
            // A zero value falls to Failure, as does a gem count below the price; only negative
            // prices give OutOfRange.
            val redeemResult = if (item.value > 0f && data.gems >= item.value) {
                data.gems -= item.value.toInt()
                // 86400000 ms = one day
                data.redeemedBonusTime = item.days * 86400000L + data.remainingAdsFreeTime
                data.redeemedTime = System.currentTimeMillis()
                manager.saveReward(data)
                RedeemAdsResult.Success
            } else if (item.value < 0f) {
                RedeemAdsResult.OutOfRange
            } else {
                RedeemAdsResult.Failure
            }
            redeemResult
        }
    }


    if (ActivityUtils.isActivityAlive(activity)) {
        ListFactory.alert(activity, R.style.AppTheme_Alert) {
            if (result == RedeemAdsResult.Success) {
                manager.loadState.value = true
                message = activity.getString(R.string.message_ad_removal_redeemed, manager.getReward().getAdsFreeToDate())
            } else {
                val info = when (result) {
                    RedeemAdsResult.Failure -> manager.context.getString(R.string.error_redemption_not_enough_coin)
                    RedeemAdsResult.OutOfRange -> manager.context.getString(R.string.error_redemption_invalid_days)
                    else -> ""
                }
                message = activity.getString(R.string.error_ad_removal_redemption, info)
            }
            setPositiveButton(R.string.btnOk, null)
        }
    }
    val firebaseAnalytics = FirebaseAnalytics.getInstance(manager.context)
    val params = Bundle()
    params.putString("installation_id", manager.userId)
    // Whole days by integer division, so 36 hours reports 1; the event is logged for every result,
    // failures included.
    params.putInt("redeemed_total_days", (manager.getReward().remainingAdsFreeTime / 86400000L).toInt())
    params.putInt("redeemed_days", item.days)
    val sdf = DateFormat.format("yyyy-MM-dd HH:mm:ss", Date(System.currentTimeMillis())).toString()
    params.putString("redeemed_at", sdf)
    firebaseAnalytics.logEvent("user_redeemed", params)
    // Runs even when the activity was gone and no dialog was shown.
    finished?.invoke()
}

enum class RedeemAdsResult{
    Success, Failure, OutOfRange
}
