/*
 * Checks the dots that the page indicator decoration draws for a horizontal list. A Canvas
 * subclass records only the paint color of each drawCircle call. The list is measured and laid out
 * at 300 by 120 px, so one 300 px page fills it and the first page is the one shown.
 */
package app.dialog

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PageIndicatorDecorationTest {
    private val context = RuntimeEnvironment.getApplication()

    private class Pages(private val count: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(FrameLayout(parent.context).apply { layoutParams = ViewGroup.LayoutParams(300, 100) }) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        override fun getItemCount() = count
    }

    private class Dots : Canvas() {
        val colors = ArrayList<Int>()
        override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) {
            colors.add(paint.color)
        }
    }

    private fun draw(pages: Int): List<Int> {
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = Pages(pages)
        list.addItemDecoration(PageIndicatorDecoration())
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 300, 120)
        val canvas = Dots()
        // A new decoration is drawn directly with an empty State; only the recorded colors are
        // checked.
        PageIndicatorDecoration().onDraw(canvas, list, RecyclerView.State())
        return canvas.colors
    }

    @Test
    fun oneDotAPageAndTheShownPageHighlightedOnlyWhenThereAreSeveral() {
        // Three pages give three dim dots, then the shown page's dot drawn last in the stronger
        // color; both colors are black, with alpha 0x33 and 0x66.
        assertEquals(listOf(0x33000000, 0x33000000, 0x33000000, 0x66000000), draw(3))
        // With a single page, no dots are drawn at all.
        assertEquals(emptyList<Int>(), draw(1))
    }
}
