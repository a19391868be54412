package app.ads.slot

import app.ads.AdManager
import app.ads.AdSettings
import app.ads2.AdCacheController

/**
 * Binding state of an ad slot: the ad cache and settings taken from [slot],
 * plus the values read from the settings by [rebind].
 */
class AdBinder(val slot: AdManager) {

    /**
     * Nothing in this class changes it after construction.
     */
    val cache: AdCacheController? = slot.nativeAdBanner.get()

    private val settings: AdSettings = slot.adSettings.get()

    var loaded: Boolean = true
    var mediaWidth: Int = 0; private set
    var mediaHeight: Int = 0; private set
    var hasVideo: Boolean = false; private set

    /**
     * Runs after cache and settings are assigned, because initializers run in declaration order.
     * rebind needs settings to be set already.
     */
    init {
        rebind()
    }

    /** Re-reads the values from the settings. */
    fun rebind() {
        mediaWidth  = settings.loadAttempts
        mediaHeight = settings.retryLimit
        hasVideo    = settings.isTestMode()
    }
}
