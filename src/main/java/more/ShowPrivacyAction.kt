/*
 * Opens the privacy screen when invoked, and does nothing if the fragment has no activity or that
 * activity is not alive. The privacy fragment is built through the activity's fragment factory
 * with an empty argument bundle and handed to the fragment's navigator to add.
 */
package more

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.media3.ActivityUtils
import com.code.app.view.more.MoreTabFragment
import com.code.app.view.more.PrivacyFragment

internal class ShowPrivacyAction(

    private val fragment: MoreTabFragment

) : () -> Unit {

    override fun invoke() {
        val context = fragment.activity ?: return

        if (ActivityUtils.isActivityAlive(context)) {
            val navigator = fragment.navigator.get()

            val className = PrivacyFragment::class.java.name
            val args = Bundle()

            val fragmentManager = context.supportFragmentManager
            val classLoader: ClassLoader? = Fragment::class.java.classLoader
            val fragment = fragmentManager.fragmentFactory.instantiate(classLoader!!, className).apply {
                arguments = args
            }

            navigator.addFragment(context.supportFragmentManager, fragment, null)
        }
    }

}
