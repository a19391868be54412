/*
 * Holds mutable download settings with defaults of three concurrent downloads, the public
 * Downloads directory, and notifications on. The property setter is private, so notifications can
 * only be turned on through enableNotifications, and nothing here turns them off.
 */
package com.code.app.downloader.model

import android.os.Environment

class DownloadConfig {
    var maxConcurrentDownloads: Int = 3
    var downloadFileParallel: Boolean = false
    var downloadLocation: String = Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_DOWNLOADS
    ).absolutePath
    var showNotification: Boolean = true
        private set
    var enableLight: Boolean = true
    var enableVibration: Boolean = true
    var syncGallery: Boolean = true
    var showNotificationCompleted: Boolean = false
    var showNotificationFailed: Boolean = true
    var downloadWhitelistHostnames: List<String>? = null
    var ringtoneComplete: String? = null
    var ringtoneFail: String? = null
    var useWifiOnly: Boolean = false

    fun enableNotifications() {
        showNotification = true
    }
}
