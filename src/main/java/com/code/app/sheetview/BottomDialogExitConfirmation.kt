/*
 * A layout that, once inflated, makes its exit button finish the hosting activity, and asks for a
 * fresh layout pass shortly after each configuration change.
 */
package com.code.app.sheetview

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

class BottomDialogExitConfirmation(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {

    private val viewCache = mutableMapOf<Int, View?>()

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The request runs 30 ms later on the calling thread's looper, not inside the change
        // callback.
        Handler().postDelayed({ requestLayout() }, 30)
    }

    /**
     * The button is looked up once through viewCache, and a click does nothing if the context is
     * not an Activity.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        (viewCache.getOrPut(R.id.btnExit) { findViewById<View>(R.id.btnExit) } as Button).setOnClickListener {
            (context as? Activity)?.finish()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }
}
