package app.listeners

import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.view.Window
import com.code.app.sheetview.SheetView
import kotlin.math.roundToInt

/** Density-independent pixels to pixels, at the system's density. */
fun Float.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()

fun Int.dpToPx(): Int = toFloat().dpToPx()

/** Sets or clears one window flag. */
fun Window.setWindowFlag(flag: Int, on: Boolean) {
    val params = attributes
    params.flags = if (on) params.flags or flag else params.flags and flag.inv()
    attributes = params
}

/** Lets the content show through the status and navigation bars. */
fun Window.applyTransparentBars() {
    statusBarColor = Color.TRANSPARENT
    navigationBarColor = Color.TRANSPARENT
}

/** Lays the shown sheet out again after a configuration change (rotation, window size). */
class SheetComponentCallbacks(private val sheetView: SheetView) : ComponentCallbacks {
    override fun onConfigurationChanged(newConfig: Configuration) {
        sheetView.postDelayedUpdate()
    }

    override fun onLowMemory() {}
}
