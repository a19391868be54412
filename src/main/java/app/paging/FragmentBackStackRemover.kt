/*
 * One-shot back stack listener: on the first back stack change after a fragment with the given tag
 * exists, it unregisters itself and passes that fragment to the callback. Changes that arrive
 * after state is saved or after the manager is destroyed are ignored, and the listener stays
 * registered.
 */
package app.paging

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragmentBackStackRemover(
    val fragmentManager: FragmentManager,
    val tag: String,
    val callback: (Fragment) -> Unit
) : FragmentManager.OnBackStackChangedListener {

    override fun onBackStackChanged() {
        if (!fragmentManager.isStateSaved) {
            if (!fragmentManager.isDestroyed) {
                fragmentManager.findFragmentByTag(tag)?.let { fragment ->
                    fragmentManager.removeOnBackStackChangedListener(this)
                    callback.invoke(fragment)
                }
            }
        }
    }
}
