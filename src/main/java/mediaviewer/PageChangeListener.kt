/*
 * Page callback that hides the outer HLSFetch's pageView when currentPosition equals
 * selectedPosition and shows it otherwise, then forwards the received position to onPageChange;
 * the position itself does not decide visibility.
 */
package mediaviewer

import android.view.View

class PageChangeListener(private val outer: HLSFetch<Any?>) : (Int) -> Unit {

    override fun invoke(pagePosition: Int) {
        outer.apply {
            pageView?.apply {
                if (currentPosition == selectedPosition) {
                    this.visibility = View.INVISIBLE
                } else {
                    this.visibility = View.VISIBLE
                }
            }
            onPageChange?.invoke(pagePosition)
        }
    }

}
