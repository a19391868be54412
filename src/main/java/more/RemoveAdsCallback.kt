/*
 * Reports a remove-ads purchase result to the user by toast: a fixed success message, or on error
 * a message that includes the throwable's message.
 */
package more

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.billing.BillingManager
import app.media3.ActivityUtils
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

internal class RemoveAdsCallback(
    private val activity: FragmentActivity

) : BillingManager.PurchaseCallback {

    override fun onSuccess(productId: String) {
        with(activity) {
            ActivityUtils.showToast(this, R.string.remove_ads_success, Toast.LENGTH_SHORT)
        }
    }

    override fun onError(th: Throwable) {
        with(activity) {
            ActivityUtils.showToast(this, "An error has occurred. ${th.message}")
        }
    }

}
