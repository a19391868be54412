package app.reward.redeem

/**
 * Told when a rewarded ad of the named source grants its reward.
 */
interface RewardEarnedListener {
    fun onRewardEarned(rewardedAmount: Int, rewardedName: String)
}
