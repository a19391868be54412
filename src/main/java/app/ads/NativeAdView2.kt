/*
 * Gives an ad loader the pieces of a native ad layout to fill in: headline, body, icon, media and
 * call-to-action. It can bind a request, toggle clicks and media visibility, and record an
 * impression.
 */
package app.ads

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.TextView

interface NativeAdView2 {
    fun getAdView(): View?
    fun getCallToActionButton(): Button?
    fun getAdvertiserView(): TextView?
    fun getHeadlineView(): View?
    fun getIconView(): View
    fun getBodyView(): View?
    fun getSocialContextView(): TextView?
    fun getTitleView(): TextView?
    fun getMediaView(): View?

    fun setIcon(icon: Drawable?)

    fun hasMedia(): Boolean

    fun bindAd(ad: AdRequestInfo, adType: Int)

    fun setClickable(clickable: Boolean)

    fun setMediaVisible(visible: Boolean)

    fun setIconContainer(defaultIcon: View)

    fun recordImpression()
}
