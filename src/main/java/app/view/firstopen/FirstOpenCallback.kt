/*
 * Runs first-launch setup only once. On the first call it records that the app has been opened and
 * turns off the download notification preference. It then syncs download configuration if both the
 * app component and the API are available.
 */
package app.view.firstopen

import app.downloader.manager.DownloadConfigStore
import app.downloader.manager.DownloadManagerApi
import app.helper.appComponent
import com.code.app.view.main.MainActivity
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

class FirstOpenCallback(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        if (!activity.preferences.get().getBoolean("key_first_open", true)) {
            return
        }

        // The flag is saved before the sync, so later calls return early even when no sync
        // happened here.
        activity.preferences.get()
                .edit()
                .putBoolean("key_first_open", false)
                .putBoolean(activity.getString(R.string.pref_key_download_notification), false)
                .apply()

        val appInjector = activity.appComponent()
        if (appInjector != null) {
            val api = appInjector.apiClientProvider.get() as DownloadManagerApi?
            if (api != null) {
                val context = activity.applicationContext
                val sharedPreferences = activity.preferences.get()
                DownloadConfigStore.syncConfig(context, api, sharedPreferences)
            }
        }
    }
}
