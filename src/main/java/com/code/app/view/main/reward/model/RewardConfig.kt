/*
 * Holds per-hour and per-day caps, defaulting to 5 and 10.
 */
package com.code.app.view.main.reward.model

data class RewardConfig(
    val maxPerHour: Int = 5,
    val maxPerDay: Int = 10,
)
