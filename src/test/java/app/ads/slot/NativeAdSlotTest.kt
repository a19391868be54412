/*
 * Checks that a native ad slot adds a layout to its container only once and brings back the same
 * view when that layout is bound again. It also checks that a call-to-action button passed in from
 * outside hides the layout's own button, and that turning clickability off hides both the
 * container and that button.
 */
package app.ads.slot

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import app.ads.AdRequest2
import app.mirevel.adAssets
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NativeAdSlotTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun slotInflatesEachLayoutOnceAndAnOutsideButtonReplacesTheLayoutsOwn() {
        val container = FrameLayout(context)
        val cta = Button(context)
        val slot = NativeAdView2(container, cta)
        val request = AdRequest2(context, adAssets, "admob", 3)

        slot.bindAd(request, R.layout.layout_admob_native_ad_view)
        val layout = container.getChildAt(0)
        slot.bindAd(request, R.layout.layout_admob_native_ad_big_view)
        // Binding the first layout again must bring back its view rather than inflate a second
        // one.
        slot.bindAd(request, R.layout.layout_admob_native_ad_view)

        assertSame(layout, container.getChildAt(0))
        assertEquals(1, container.childCount)
        assertSame(cta, slot.getCallToActionButton())
        assertEquals(View.GONE, layout.findViewById<View>(R.id.btnCTA)!!.visibility)

        // Clickability also switches the visibility of the container and of the outside button.
        slot.setClickable(false)
        assertEquals(View.GONE, container.visibility)
        assertEquals(View.GONE, cta.visibility)
        slot.setClickable(true)
        assertEquals(View.VISIBLE, cta.visibility)
    }
}
