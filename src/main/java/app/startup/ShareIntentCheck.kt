package app.startup

import android.app.Activity
import android.content.Intent
import app.admob.AdShowGuard
import app.download.DownloadPresenter
import com.code.app.MainApplication

class ShareIntentCheck(val application: MainApplication) : AdShowGuard {

    /**
     * Allows the ad only when the activity wasn't opened by a share, view or search intent. The
     * clipboard must also not hold a supported URL other than the one last cancelled. A null
     * activity or intent passes the check.
     */
    override fun canShow(activity: Activity?): Boolean {
        activity ?: return true
        val intent = activity.intent
        val action = intent?.action

        val lastCanceledUrl = application.preferences
            .get().getString("last_cancelled_copied_url", null)

        val clipboardText = DownloadPresenter.getClipboardUrl(activity)
        val clipboardSupported = clipboardText != null && clipboardText != lastCanceledUrl &&
            application.socialInteractor.get().isSupportedUrl(clipboardText)

        return (action != Intent.ACTION_SEND
            && action != Intent.ACTION_VIEW
            && action != Intent.ACTION_SEARCH
            && action != Intent.ACTION_WEB_SEARCH
            && !clipboardSupported)
    }

}
