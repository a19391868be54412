/*
 * Models a purchasable option of some days for a gem value and builds its localized labels;
 * getEndInText asks a Reward for the date after those days.
 */
package com.code.app.view.main.reward.model

import android.content.Context
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

data class BuyItem(
    val id: String,
    val title: String,
    val days: Int,
    val value: Float
) {
    fun getDaysText(context: Context): String {
        return context.getString(R.string.text_days, days)
    }

    fun getGemsText(context: Context): String {
        // The float value is truncated toward zero, so 12.9 shows as 12.
        return context.getString(R.string.text_gems, value.toInt())
    }

    fun getEndInText(context: Context, reward: Reward): String {
        return context.getString(R.string.text_end_in, reward.getAdsFreeDateAfterDays(days))
    }

    fun getDaysAdditionalText(context: Context): String {
        return context.getString(R.string.text_days_additional, days)
    }
}
