/*
 * Each touch goes to a ScaleGestureDetector, and its listener resizes the view on both axes
 * together.
 */
package photo

import android.content.Context
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/** The viewer's image: pinching scales it between 1x and 4x. */
class ZoomableImageView(context: Context) : AppCompatImageView(context) {
    private val detector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(d: ScaleGestureDetector): Boolean {
            // Clamps the product of the current scale and the pinch step, so 3.5 × 1.5 = 5.25
            // becomes 4. Only scaleX is read because both axes always hold the same value.
            val scale = (scaleX * d.scaleFactor).coerceIn(1f, 4f)
            scaleX = scale
            scaleY = scale
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        return true
    }
}
