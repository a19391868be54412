/*
 * Fills a sheet's action row with an exit button and an ad call-to-action button. It then pairs
 * the given FrameLayout and the CTA button into an exit-ad slot for the activity's ad manager. The
 * slot is made clickable only when showExitAd returns true.
 */
package app.view.firstopen

import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import app.ads.slot.NativeAdView2
import app.listeners.ViewClickHandler
import app.listeners.dpToPx
import com.code.app.sheetview.SheetView
import com.code.app.view.main.MainActivity
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

class SheetAdBuilder(
    private val this_setupClickListener: MainActivity,
    private val sheetView: SheetView,
    private val nativeAdView2: FrameLayout
) : Function1<ViewGroup, Unit> {
    override fun invoke(impl: ViewGroup) {
        // Inflating with impl as root and attachToRoot false gives the button impl's layout params
        // without adding it to impl. sheetView.addActionView adds it instead.
        val btn1 = this_setupClickListener.getLayoutInflater().inflate(
            R.layout.layout_btn_exit_app, impl, /* attachToRoot = */
            false
        ) as Button

        // The exit button is added with 36dp, 1.0f and 8dp. The CTA button below uses the same
        // values except 2.0f in place of 1.0f.
        btn1.setOnClickListener(ViewClickHandler(sheetView, this_setupClickListener))
        sheetView.addActionView(
            btn1,
            36.dpToPx(),
            1.0f,
            8.dpToPx()
        )
        val btn2 = this_setupClickListener.getLayoutInflater().inflate(
            R.layout.layout_btn_ad_cta, impl, /* attachToRoot = */
            false
        ) as Button
        sheetView.addActionView(
            btn2,
            36.dpToPx(),
            2.0f,
            8.dpToPx()
        )

        val adSlot = NativeAdView2(nativeAdView2, btn2)
        adSlot.setClickable(
            this_setupClickListener.adManager.get().showExitAd(adSlot)
        )
    }
}
