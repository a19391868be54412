package moretab

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.code.domain.app.model.AppConfig
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import io.reactivex.rxjava3.functions.Consumer

/**
 * The answer to the storage permission of the update sheet ([kind] 0): when granted, the new
 * version's installer ([AppConfig.updateUrl]) is downloaded to Downloads by the system's download
 * manager; when refused, a message says so.
 */
class PermissionResultHandler(
    private val activity: FragmentActivity,
    private val config: AppConfig,
    val kind: Int
) : Consumer<Boolean> {

    override fun accept(granted: Boolean) {
        if (!granted) {
            Toast.makeText(activity, R.string.error_permission_not_granted, Toast.LENGTH_SHORT).show()
            return
        }
        val url = config.updateUrl ?: return
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(activity.getString(R.string.app_name))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).lastPathSegment ?: "update.apk")
        (activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}
