/*
 * Holds a gem balance and an ad-free window whose end is redeemedTime plus redeemedBonusTime in
 * epoch milliseconds, and formats that end as a medium date in the default locale.
 * remainingAdsFreeTime, isAdsFree and the date methods read the clock on each call, so their
 * results change over time without any change to the fields.
 */
package com.code.app.view.main.reward.model

import android.content.Context
import android.text.format.DateUtils
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import java.text.DateFormat
import java.util.Date
import java.util.Locale

class Reward {
    var gems: Int = 0
    var lastEarningAt: Long = 0L

    /** When a reward was last earned; 0 before the first. */
    val rewardTime: Long get() = lastEarningAt
    var todayRewards: ArrayList<Long> = arrayListOf()
    var redeemedTime: Long = 0L
    var redeemedBonusTime: Long = 0L
    var firstUsedAt: Long = 0L

    val remainingAdsFreeTime: Long
        get() {
            val remaining: Long = ((redeemedTime + redeemedBonusTime) - java.lang.System.currentTimeMillis())
            // Clamped so an expired window reports zero rather than negative time.
            return if (remaining <= 0L) 0L else remaining
        }

    fun getAdsFreeTitle(context: Context): String {
        val untilMillis = redeemedTime + redeemedBonusTime
        val hasExpired = (untilMillis < java.lang.System.currentTimeMillis())
        return if (hasExpired) {
            context.getString(R.string.message_ads_free_ended_title)
        } else {
            context.getString(R.string.message_ads_free_to_title, (formatDate(untilMillis)))
        }
    }

    fun getAdsFreeToDate(): String {
        return formatDate(redeemedTime + redeemedBonusTime)
    }

    fun getAdsFreeDateAfterDays(value: Int): String {
        val untilMillis = redeemedTime + redeemedBonusTime
        val afterMillis = (value * DateUtils.DAY_IN_MILLIS)
        val hasExpired: Boolean = (untilMillis <= System.currentTimeMillis())
        // A lapsed window counts from now, an active one from its end: with 3 days and an end two
        // days ahead, the date is five days ahead.
        return if (hasExpired) formatDate(
            timestamp = (java.lang.System.currentTimeMillis() + afterMillis)
        ) else formatDate(timestamp = (untilMillis + afterMillis))
    }

    fun formatDate(timestamp: Long): String {
        val date = Date(timestamp)
        val format = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
        return format.format(date)
    }

    fun getTotalGemsText(context: Context): String {
        return context.getString(R.string.message_total_gems, gems)
    }

    val isAdsFree: Boolean get() = (redeemedTime + redeemedBonusTime) >= java.lang.System.currentTimeMillis()
}
