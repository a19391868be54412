/*
 * Shows the fragment's gift tooltip when called with true; a false value does nothing.
 */
package app.download

import com.code.app.view.download.DownloadListFragment

class RefreshStateCallback(
    private val fragment: DownloadListFragment
) : (Boolean) -> Unit {
    override fun invoke(t: Boolean) {
        if (t) {
            this.fragment.showGiftTooltip(true)
        }
    }

}
