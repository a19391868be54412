/*
 * Sets up the More tab: its toolbar gets a close navigation icon and a click listener, then the
 * fragment builds its menu items.
 */
package app.download

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.code.app.view.more.MoreTabFragment
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

object MoreToolbarSetup : Function1<Fragment, Unit> {
    override operator fun invoke(fragment: Fragment) {
        // Any fragment other than MoreTabFragment makes this cast throw.
        val moreFragment = fragment as MoreTabFragment
        moreFragment.apply {
            // With no view or no toolbar, the toolbar setup is skipped, but buildMenuItems still
            // runs.
            view?.findViewById<Toolbar>(R.id.toolbar)?.apply {
                setNavigationIcon(R.drawable.ic_close_24px)
                setNavigationOnClickListener(FragmentClickListener(moreFragment, 2))
            }
            buildMenuItems()
        }
    }

}
