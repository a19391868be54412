/*
 * Credits one gem by updating and saving the reward record on the IO dispatcher, then shows a
 * congratulation fragment, or a toast if the activity is gone, and finally logs a user_rewarded
 * analytics event with the installation id, reward name, value and a formatted timestamp.
 */
package app.reward.redeem

import android.os.Bundle
import android.text.format.DateFormat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.media3.ActivityUtils
import com.code.app.view.main.reward.CongratulationFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date

internal suspend fun RewardAdManager.addGemCoroutine(
    activity: FragmentActivity,
    rewardedName: String,
    reward: Int
) {
    // The suspend call returns only after the save finishes, so the UI step and the analytics
    // event below run after the record has been updated.
    withContext(Dispatchers.IO) {
        with(this@addGemCoroutine) {
            getReward().apply {
                gems += 1
                // One timestamp feeds both the last-earning time and today's list, so the two
                // always match.
                lastEarningAt = System.currentTimeMillis()
                todayRewards.add(lastEarningAt)
            }
            saveReward(getReward())
        }
    }

    if (ActivityUtils.isActivityAlive(activity)) {
        loadState.value = true
        activity.supportFragmentManager.run {
            val congratulation = fragmentFactory.instantiate(
                Fragment::class.java.classLoader!!,
                CongratulationFragment::class.java.name
            ).also {
                it.arguments = Bundle()
            }
            navigator.addFragment(this, congratulation, tag = null)
        }
    } else {
        ActivityUtils.showToast(context, R.string.message_gift_rewarded_saved, 0)
    }

    FirebaseAnalytics.getInstance(context).logEvent(
        "user_rewarded",
        Bundle().apply {
            putString("installation_id", userId)
            putString("rewarded_name", rewardedName)
            putInt("rewarded_value", reward)
            putString(
                "rewarded_at",
                DateFormat.format("yyyy-MM-dd HH:mm:ss", Date(System.currentTimeMillis())).toString()
            )
        }
    )
}
