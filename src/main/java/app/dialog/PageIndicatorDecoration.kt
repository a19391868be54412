/*
 * Draws a row of page dots beneath the items of a horizontally paging RecyclerView. Every item
 * gets extra bottom space, and onDraw paints one light dot per item centered in that strip. It
 * then paints a darker dot over the first visible item's dot, shifted according to how far that
 * item has scrolled off to the left. Sizes come from the system display density, which is read
 * once for the class.
 */
package app.dialog

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

class PageIndicatorDecoration : RecyclerView.ItemDecoration() {
    val interpolator = AccelerateDecelerateInterpolator()
    val bottomMargin: Int
    val paint: Paint
    val dotDiameter: Float
    val dotSpacing: Float
    /**
     * Reserves bottomMargin below each item, and onDraw centers the dots vertically in this strip.
     */
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.bottom = bottomMargin
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter
        val itemCount = adapter?.itemCount ?: 0
        // With fewer than two pages no dots are drawn.
        if (itemCount < 2) {
            return
        }

        // center horizontally, calculate width and subtract half from center
        val totalLength = dotDiameter * itemCount
        // Example at density 1 with 3 pages: 18 + 8 = 26 px wide, so on a 100 px parent the first
        // dot's center is 40.
        val paddingBetweenItems = max(0, itemCount - 1) * dotSpacing
        val indicatorTotalWidth = totalLength + paddingBetweenItems
        val indicatorStartX = (parent.width - indicatorTotalWidth) / 2f + dotDiameter / 2f

        // center vertically in the allotted space
        val indicatorPosY = parent.height - bottomMargin / 2f
        drawInactiveDots(c, indicatorStartX, indicatorPosY, itemCount)
        // Requires a LinearLayoutManager, because any other layout manager makes this cast throw.
        val layoutManager = parent.layoutManager as LinearLayoutManager
        val activePosition = layoutManager.findFirstVisibleItemPosition()
        if (activePosition == RecyclerView.NO_POSITION) {
            return
        }
        val activeChild = layoutManager.findViewByPosition(activePosition)
        val left = activeChild?.left ?: 0
        val width = activeChild?.width ?: 0

        // find offset of active page if the user is scrolling
        val progress = interpolator.getInterpolation(left * -1 / width.toFloat())
        drawHighlights(c, indicatorStartX, indicatorPosY, activePosition, progress, itemCount)
    }

    private fun drawInactiveDots(
        c: Canvas,
        indicatorStartX: Float,
        indicatorPosY: Float,
        itemCount: Int
    ) {
        // width of item indicator including padding
        val itemWidth = dotDiameter + dotSpacing
        var start = indicatorStartX
        // The shared paint is recolored here and in drawHighlights, so the inactive dots must be
        // drawn first for the highlight to land on top.
        paint.color = 0x33000000 // light gray

        for (i in 0 until itemCount) {
            c.drawCircle(start, indicatorPosY, dotDiameter * 0.5f, paint)
            start += itemWidth
        }
    }

    private fun drawHighlights(
        c: Canvas,
        indicatorStartX: Float,
        indicatorPosY: Float,
        highlightPosition: Int,
        progress: Float,
        itemCount: Int
    ) {
        paint.color = 0x66000000 // dark gray

        // width of item indicator including padding
        val itemWidth = dotDiameter + dotSpacing
        // The highlight moves by progress times one dot diameter from the active dot's center, so
        // at density 1 and progress 0.5 it shifts 3 px.
        if (progress == 0f) {
            // no swipe, draw a normal indicator
            val highlightStart = indicatorStartX + itemWidth * highlightPosition
            c.drawCircle(highlightStart, indicatorPosY, dotDiameter * 0.5f, paint)
        } else {
            val highlightStart = indicatorStartX + itemWidth * highlightPosition
            // calculate partial highlight
            c.drawCircle(
                highlightStart + progress * dotDiameter,
                indicatorPosY,
                dotDiameter * 0.5f,
                paint
            )
        }
    }

    companion object {
        /**
         * This is the system density, not the activity's: at density 2 the dots are 12 px wide
         * with 8 px gaps and 12 px of bottom space.
         */
        val density = Resources.getSystem().displayMetrics.density
    }

    init {
        bottomMargin = (6 * density).toInt() // space reserved beneath the items for the dots
        dotDiameter = 6 * density
        dotSpacing = 4 * density
        paint = Paint().apply {
            strokeCap = Paint.Cap.ROUND
            strokeWidth = 2 * density
            style = Paint.Style.FILL
            isAntiAlias = true
        }
    }
}
