/*
 * Tells the user after a restore whether any products came back, picking the message by whether
 * the count is above zero. No toast is shown when the fragment has no context, as after it is
 * detached.
 */
package more

import android.widget.Toast
import app.billing.BillingManager
import app.media3.ActivityUtils
import com.code.app.view.more.MoreTabFragment
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

internal class RestoreProductsCallback(
    private val fragment: MoreTabFragment

) : BillingManager.RestoreCallback {

    override fun onRestored(productCount: Int) {
        if (productCount > 0) {
            fragment.context?.let {
                ActivityUtils.showToast(it, R.string.message_restored_products, Toast.LENGTH_SHORT)
            }
        } else {
            fragment.context?.let {
                ActivityUtils.showToast(it, R.string.message_no_restored_products, Toast.LENGTH_SHORT)
            }
        }
    }

}
