package admob

import android.view.View
import android.view.ViewTreeObserver
import com.quatera.lib.admobads.AdmobOpenAppAd
import java.util.concurrent.atomic.AtomicReference

/**
 * Waits until the current activity's window has focus, then stops listening (the reference holds this
 * listener's registration) and shows the app-open ad.
 */
class WindowFocusListener(
    private val openAppAd: AdmobOpenAppAd,
    private val registration: AtomicReference<ViewTreeObserver.OnWindowFocusChangeListener>
) : ViewTreeObserver.OnWindowFocusChangeListener {
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (!hasFocus) return
        openAppAd.currentActivity?.findViewById<View>(android.R.id.content)?.viewTreeObserver
            ?.removeOnWindowFocusChangeListener(registration.get())
        openAppAd.showAdIfAvailable()
    }
}
