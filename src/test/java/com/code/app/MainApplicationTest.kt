/*
 * Checks what the application's onCreate sets up under Robolectric. In the main process it expects
 * the graph-filled fields, a CrashHandler as the default handler, the expected channels, a started
 * download service and, after a background start, the stored installation id in the reward
 * manager. A second instance is made to see itself as the ':downloader' process, and it must make
 * the channels and start no service.
 */
package com.code.app

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.os.Process
import com.code.app.downloader.manager.DownloadService
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import download.Downloader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import startup.CrashHandler

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    /**
     * The application Robolectric built for the test, with its onCreate already run before each
     * test; the cast fails if the manifest names another application class.
     */
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val channels = listOf("download_summary", "download_complete", "download_fail", "player_channel", "manga_update", "auto_download_service")
    private val notifications get() = app.getSystemService(NotificationManager::class.java)!!

    @Test
    fun theAppStartsWithItsGraphChannelsCrashHandlerServiceAndInstallationId() {
        // The graph wrote the fields the application declares.
        assertTrue(app.downloader is Downloader)
        assertEquals(app.appComponent().downloadQueueProvider.get(), app.adManagerProvider.get())
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
        // This build's services pick the TikTok build's page parser.
        assertTrue(app.appComponent().downloadApiProvider.get() is app.media2.StaticTokenSourceA)
        // The player channel's id comes from a string resource, so its literal is replaced before
        // comparing; both lists are sorted because the order of creation is not checked.
        assertEquals(channels.map { if (it == "player_channel") app.getString(R.string.notification_channel_id_player) else it }.sorted(),
            notifications.notificationChannels.map { it.id }.sorted())
        // The client went to the download service.
        assertEquals(DownloadService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // The background start gives the installation id to the reward manager.
        val until = System.currentTimeMillis() + 20_000
        // The id is set asynchronously. Each round runs the main looper's pending tasks and sleeps
        // 20 ms, for at most 20 s, after which the assertion below fails on the empty id.
        while (app.rewardAdManager.userId.isEmpty() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(app.getSharedPreferences("firebase_installations", Context.MODE_PRIVATE).getString("id", null), app.rewardAdManager.userId)
    }

    @Test
    fun inTheDownloaderProcessItMakesTheChannelsAndStops() {
        // The test's own instance already made the channels and started the service, so both are
        // cleared; otherwise the checks below would pass with the new instance doing nothing.
        channels.forEach { notifications.deleteNotificationChannel(it) }
        shadowOf(app).clearStartedServices()
        val downloaderProcess = MainApplication()
        // attach is not public on Application, so reflection gives the bare instance its base
        // context before onCreate runs.
        ReflectionHelpers.callInstanceMethod<Unit>(downloaderProcess, "attach", ReflectionHelpers.ClassParameter.from(Context::class.java, app.baseContext))
        // The only listed process has this pid and the package name plus ':downloader', and it
        // must be in place before onCreate below.
        shadowOf(downloaderProcess.getSystemService(ActivityManager::class.java)!!)
            .setProcesses(listOf(ActivityManager.RunningAppProcessInfo("${app.packageName}:downloader", Process.myPid(), null)))
        downloaderProcess.onCreate()
        assertTrue(notifications.notificationChannels.any { it.id == "download_complete" })
        // No client of the download service in its own process.
        assertNull(shadowOf(app).nextStartedService)
    }
}
