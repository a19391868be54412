package app.ads.applovin

import com.applovin.sdk.AppLovinSdk

/**
 * Holds the listener that AppLovin's SDK start-up reports to; nothing waits for the start-up.
 */
object HLSFetch {
    val sdkInitializedListener = AppLovinSdk.SdkInitializationListener { }
}
