/*
 * Creates a padded, bordered FrameLayout inside the given parent and offers it to the activity's
 * ad manager as the exit-ad slot.
 */
package app.view.firstopen

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ads.slot.NativeAdView2
import app.listeners.dpToPx
import com.code.app.view.main.MainActivity
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

class AdContainerBuilder(
    private val this_setupClickListener: MainActivity
) : Function1<ViewGroup, Unit> {
    override fun invoke(impl: ViewGroup) {
        val nativeAdView = FrameLayout(this_setupClickListener)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The margins keep the top flush
        // and put 8dp on the other three sides.
        val params: ViewGroup.MarginLayoutParams =
            FrameLayout.LayoutParams(-1, -2)

        nativeAdView.setPadding(
            8.dpToPx(), 8.dpToPx(), 8.dpToPx(), 8.dpToPx()
        )
        params.setMargins(8.dpToPx(), 0, 8.dpToPx(), 8.dpToPx())
        nativeAdView.setLayoutParams(params)
        nativeAdView.setBackgroundResource(R.drawable.bg_ad_item_card_foreground_bordered)

        val viewGroup: ViewGroup = impl
        viewGroup.addView((nativeAdView as View))
        // 0 is View.VISIBLE and 8 is View.GONE, so when showExitAd returns false the empty frame
        // is removed from layout.
        val visibility = if (this_setupClickListener.adManager.get().showExitAd(
                NativeAdView2(nativeAdView, null)
            )
        ) 0 else 8
        return (nativeAdView).setVisibility(visibility)
    }
}
