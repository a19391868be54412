package app.codec

import app.admob.NativeAdProvider
import com.google.android.gms.ads.nativead.NativeAd

/**
 * A callback shared by several callers; [kind] selects the behaviour. Kind 1: a native ad loaded for a
 * [NativeAdProvider] joins the end of its cache.
 */
class AdLoadListener(val target: Any, val kind: Int) : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(ad: NativeAd) {
        (target as NativeAdProvider).ads.add(ad)
    }
}
