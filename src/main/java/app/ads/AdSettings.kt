/*
 * Exposes retry limits and the ad-free, test and SDK flags.
 */
package app.ads

interface AdSettings {
    val retryLimit: Int
    val loadAttempts: Int

    fun isAdFree(): Boolean
    fun reset()
    fun isTestMode(): Boolean
    fun isSdkEnabled(): Boolean
}
