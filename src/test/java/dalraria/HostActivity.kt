package dalraria

import android.content.Intent
import androidx.fragment.app.FragmentActivity

/** Test host: keeps the storage handler and hands it every activity and permission result, as the app's screens do. */
class HostActivity : FragmentActivity() {
    var handler: StorageHandler? = null

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (handler?.handleActivityResult(this, requestCode, resultCode, data) != true) {
            @Suppress("DEPRECATION")
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (handler?.handleActivityResult(this, requestCode, RESULT_OK, null) != true) {
            @Suppress("DEPRECATION")
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
