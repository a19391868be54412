/*
 * Opens the settings screen as an activity in a new task, and adds fragments over the main content
 * with a back stack entry. An optional callback receives the added fragment once a back stack
 * change shows it is present.
 */
package app.paging

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import java.util.Date
import logging.Logger

class FragmentNavigator(
    val context: Context
) {

    /** Screens that open as activities of their own. */
    enum class Target(val className: String) {
        SETTINGS("com.code.app.view.more.settings.SettingsActivity")
    }

    fun navigate(target: Target) {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an activity.
        context.startActivity(Intent().setClassName(context, target.className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun addFragment(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        tag: String? = null,
        transition: Int = FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
        callback: ((Fragment) -> Unit)? = null
    ) {
        try {
            if (fragmentManager.isDestroyed.not()) {
                // With no tag given, the current time in milliseconds, as text, serves as both the
                // fragment tag and the back stack entry name.
                val backStackTag = tag ?: Date().time.toString()
                // The listener is registered before commit, so it sees the back stack change this
                // transaction causes and finds the fragment by the same tag.
                if (callback != null) {
                    fragmentManager.addOnBackStackChangedListener(
                        FragmentBackStackRemover(
                            fragmentManager,
                            backStackTag,
                            callback
                        )
                    )
                }
                fragmentManager.beginTransaction()
                    .apply {
                        setTransition(transition)
                        add(
                            R.id.mainContentOver,
                            fragment,
                            backStackTag
                        )
                        addToBackStack(backStackTag)
                        // commit() runs later on the main thread and throws if state is already
                        // saved; the catch below logs that and any other failure instead of
                        // crashing.
                        commit()
                    }
            }
        } catch (e: Throwable) {
            Logger.instance.d(e)
        }
    }
}
