package result

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.code.app.view.download.DownloadListFragment

/** The download list's activity results (kind 2): a folder may have been chosen, so free space is read again. */
class ActivityResultHandler(private val target: Any, private val kind: Int) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (kind == 2) (target as DownloadListFragment).checkFreeSpace()
    }
}
