/*
 * Click listener that finishes the held MainActivity whenever the view it is attached to is
 * clicked.
 */
package app.view.firstopen

import android.view.View
import com.code.app.view.main.MainActivity

class FinishActivityClick(
    private val this_setupClickListener2: MainActivity
) : Function1<View, Unit> {
    override fun invoke(view: View) = this_setupClickListener2.finish()
}
