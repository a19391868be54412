/*
 * Keeps audio playback alive as a started, unbound service. On creation it attaches a listener to
 * the shared player, registers activity lifecycle callbacks and may enter the foreground. The
 * companion holds static state (instance, notification, notificationId), so other code can hand
 * over a notification and start or stop foreground mode without binding. Player state changes
 * acquire and release the wake and Wi-Fi locks. When destroyed, the service either schedules a
 * restart if audio is still playing or releases the player; cleanup runs last because it nulls
 * player and instance.
 */
package com.code.app.mediaplayer

import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager
import android.os.Process
import app.player.NoOpPlaybackListener
import app.player.PlaybackController
import app.player.PlayerConfig
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import logging.Logger

class AudioPlayerService : Service() {

    companion object {

        /**
         * This is the default id. startForegroundNotification treats it, and 0, as meaning no
         * notification was handed over, and then does nothing.
         */
        private const val NOTI_ID = 1543

        /**
         * Set in onCreate and cleared in cleanup, so it is null whenever no service is alive.
         * Companion methods check it before use.
         */
        var instance: AudioPlayerService? = null
        /**
         * A notification supplied from outside. If it is null when the service goes foreground,
         * startForegroundNotification posts a placeholder instead.
         */
        var notification: Notification? = null
        var notificationId: Int = NOTI_ID
        private var jobHandler: Handler? = null

        fun cancelNotification(context: Context, notificationId: Int?) {
            NotificationManagerCompat.from(context).cancel(notificationId ?: AudioPlayerService.notificationId)
        }

        /**
         * Runs a job on the main thread that brings a running service into the foreground with the
         * notification last handed over; a newer request under the same id replaces one not yet run.
         */
        fun scheduleJob(context: Context, jobId: Int) {
            // One handler on the main looper is created on first use and then reused, so messages
            // queued by earlier calls can be removed by id.
            val handler = jobHandler ?: Handler(context.mainLooper).also { jobHandler = it }
            handler.removeMessages(jobId)
            handler.sendMessage(android.os.Message.obtain(handler) { instance?.moveToForeground() }.apply { what = jobId })
        }

        fun stopForegroundService(removeNotification: Boolean) {
            val service = instance
            if (service != null) {
                // With the default id nothing custom was posted, so removal is forced. For
                // example, notificationId 1543 makes removeNoti true even when removeNotification
                // is false.
                val removeNoti: Boolean = removeNotification || notificationId == NOTI_ID
                service.stopForeground(removeNoti)
                if (removeNoti) {
                    // Both the current id and the default id are cancelled, since either one may
                    // be showing.
                    cancelNotification(service, null)
                    cancelNotification(service, NOTI_ID)
                }
                Logger.logger.log("AudioPlayerService stop foreground remove noti ${removeNoti} ${notificationId}, $notification")
            }
        }
    }

    private var wifiLock: WifiManager.WifiLock? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private var player: PlaybackController? = null
    /**
     * These are lazy single instances, so the same objects that are added or registered are later
     * removed or unregistered.
     */
    private val playerListener: PlayerListener by lazy { PlayerListener() }
    private val screenReceiver: ScreenStateReceiver by lazy { ScreenStateReceiver() }

    override fun onCreate() {
        super.onCreate()
        instance = this
        player = PlayerConfig.factory.get(this).apply {
            addListener(playerListener)
        }
        startForegroundNotification()
        // Unregistered in cleanup. Until then, every activity resume or stop resets the player's
        // queue.
        application.registerActivityLifecycleCallbacks(activityCallbacks)
        Logger.logger.log("AudioPlayerService created")
    }

    private val activityCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            player?.resetQueue()
        }

        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {
            player?.resetQueue()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForegroundNotification()
        // START_STICKY asks the system to recreate the service after it is killed. The system then
        // calls onStartCommand again with a null intent.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()

        Logger.logger.log("AudioPlayerService destroyed")

        // If audio is playing, the player is kept and a one-shot alarm restarts the service about
        // 3 seconds later. Otherwise the player is released.
        val playing = player?.isPlaying() ?: false
        if (playing) {
            Logger.logger.log("AudioPlayerService schedule restarting")
            val restartService = Intent(applicationContext, AudioPlayerService::class.java)
            val pendingIntent = PendingIntent.getService(
                applicationContext, 2212, restartService, when {
                    // From Android 12 (S), a PendingIntent must declare its mutability, so
                    // FLAG_IMMUTABLE is added there.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE

                    else ->
                        PendingIntent.FLAG_ONE_SHOT
                }
            )
            val alarmService =
                applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The value is wall-clock time, which matches RTC_WAKEUP. The alarm fires 3000 ms from
            // now and wakes the device.
            val alarmElapsed = System.currentTimeMillis() + 3000
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23, setAndAllowWhileIdle lets the alarm fire even while the device is
                // idle.
                alarmService.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    alarmElapsed,
                    pendingIntent
                )
            } else {
                alarmService.set(AlarmManager.RTC_WAKEUP, alarmElapsed, pendingIntent)
            }
        } else {
            releasePlayer()
        }

        // This runs in both branches, so the receiver, locks and callbacks are dropped even when a
        // restart is scheduled.
        cleanup()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)

        Logger.logger.log("AudioPlayerService task removed")

        // Without a player, the null default counts as playing and the method returns early. Only
        // a player that exists and is not playing is released here.
        val playing = player?.isPlaying() ?: true
        if (playing) return

        releasePlayer()
        cleanup()
    }

    fun moveToForeground() = startForegroundNotification()

    /**
     * Does nothing unless notificationId holds an id other than 0 and NOTI_ID. When active, it
     * posts the handed-over notification or a placeholder, registers the screen receiver and then
     * takes the locks.
     */
    private fun startForegroundNotification() {
        var nid = notificationId
        if (nid == 0) nid = NOTI_ID
        if (nid != NOTI_ID) {
            var servicePreparing = notification
            if (servicePreparing == null) {
                servicePreparing = NotificationCompat.Builder(
                    this@AudioPlayerService,
                    getString(R.string.notification_channel_id_player)
                ).apply {
                    setSmallIcon(PlayerConfig.notificationIcon ?: R.drawable.ic_play_circle_filled_black_24dp)
                    setContentTitle(getString(com.inmobi.ads.R.string.app_name))
                    setContentText(getString(R.string.message_media_player_init))
                    priority = 0
                }.build()
            }

            startForeground(nid, servicePreparing)

            // A failure to register the receiver is only logged and does not stop the lock
            // acquisition below.
            try {
                val filter = IntentFilter()
                filter.addAction(Intent.ACTION_SCREEN_ON)
                filter.addAction(Intent.ACTION_SCREEN_OFF)
                registerReceiver(screenReceiver, filter)
            } catch (e: Throwable) {
                Logger.logger.logError(e)
            }

            acquireLocks()

            Logger.logger.log("AudioPlayerService start foreground")
        }
    }

    private fun cleanup() {
        try {
            unregisterReceiver(screenReceiver)
        } catch (e: Throwable) {
            Logger.logger.logError(e)
        }
        releaseWakeLock()
        application.unregisterActivityLifecycleCallbacks(activityCallbacks)
        // After player and instance are nulled, later companion calls and listener callbacks find
        // no service.
        player = null
        instance = null
    }

    private fun releasePlayer() {
        // Foreground state and both possible notification ids are cleared before the listener is
        // detached and the player is paused and released.
        stopForeground(true)
        cancelNotification(this, notificationId)
        cancelNotification(this, NOTI_ID)
        player?.removeListener(playerListener)
        player?.pause()
        player?.release()
        Logger.logger.log("AudioPlayerService released media player")
    }

    private fun acquireLocks() {
        // The wake lock is requested only when a player exists and no lock is held, so repeated
        // PLAYING states do not stack locks.
        player?.let { player ->
            try {
                val wl = wakeLock
                if (wl?.isHeld != true) {
                    val powerManager =
                        applicationContext.getSystemService(Service.POWER_SERVICE) as PowerManager
                    wakeLock = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK,
                        "com.code.app.mediaplayer:wake_lock"
                    )
                    // The timeout is the remaining playback plus one minute. For example, duration
                    // 200000 and position 50000 give 200000 - 50000 + 60000 = 210000 ms.
                    val requestedTimeout = player.getDuration() - player.getCurrentPosition() + 60000
                    val timeout =
                        if (requestedTimeout <= 0) (60000 * 3).toLong() else requestedTimeout
                    wakeLock?.acquire(timeout)
                }
            } catch (e: Throwable) {
                Logger.logger.logError(e)
            }
        }
        try {
            // Wi-Fi is needed only when some queued URI has a scheme starting with "http". A queue
            // of local file URIs instead releases any held Wi-Fi lock.
            val useWifi =
                player?.getQueueItems()?.any { it.getUri().scheme?.startsWith("http") == true } == true
            if (useWifi) {
                val wl = wifiLock
                if (wl?.isHeld != true) {
                    val wifi = applicationContext.getSystemService(Context.WIFI_SERVICE)
                            as WifiManager
                    wifiLock = wifi.createWifiLock(
                        WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                        "com.code.app.mediaplayer:wifi_lock"
                    )
                    wifiLock?.acquire()
                }
            } else {
                releaseWifiLock()
            }
        } catch (e: Throwable) {
            Logger.logger.logError(e)
        }
    }

    private fun releaseWakeLock() {
        try {
            val wl = wakeLock
            // Only a held lock is released and cleared. A lock whose timeout already expired stays
            // assigned and is replaced on the next acquireLocks call.
            if (wl?.isHeld == true) {
                wakeLock?.release()
                wakeLock = null
            }
        } catch (e: Throwable) {
            Logger.logger.logError(e)
        }
        // The Wi-Fi lock is always released too, so every path that releases the wake lock also
        // releases Wi-Fi.
        releaseWifiLock()
    }

    private fun releaseWifiLock() {
        try {
            val wl = wifiLock
            if (wl?.isHeld == true) {
                wifiLock?.release()
                wifiLock = null
            }
        } catch (e: Throwable) {
            Logger.logger.logError(e)
        }
    }

    /**
     * Returns null when the process list is unavailable or does not contain this pid.
     */
    private fun findOwnProcessInfo(): ActivityManager.RunningAppProcessInfo? {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        try {
            val processes = activityManager.getRunningAppProcesses()
            for (next in processes ?: emptyList()) {
                if (next.pid == Process.myPid()) return next
            }
        } catch (e: Throwable) {
            Logger.logger.logError(e)
        }
        return null
    }

    fun isInForeground(): Boolean {
        val process = findOwnProcessInfo()
        return if (process != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Lower importance values mean higher priority, so this is true for a foreground
                // or foreground-service process. Otherwise the list of running services decides.
                process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE
                        || isServiceForeground()
            } else {
                isServiceForeground()
            }
        } else {
            false
        }
    }

    private fun isServiceForeground(): Boolean {
        val className = AudioPlayerService::class.java.name
        try {
            val activityManager =
                getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // On newer platforms getRunningServices returns only the caller's own services, which
            // is enough to find this class.
            val services = activityManager.getRunningServices(Int.MAX_VALUE)
            for (next in services) {
                if (next.service.className == className && next.foreground) return true
            }
        } catch (e: Throwable) {
            Logger.logger.logError(e)
        }
        return false
    }

    inner class ScreenStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null && intent.action != null) {
                Logger.logger.log("AudioPlayerService screen state ${intent.action}")
                // Screen on and off system broadcasts are forwarded unchanged as local broadcasts
                // for in-app receivers.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
        }
    }

    inner class PlayerListener : NoOpPlaybackListener() {

        override fun isEnabled() = false

        override fun onStateChanged(state: PlaybackController.PlaybackState) {
            when (state) {
                // Every state except PLAYING and BUFFERING releases both locks. BUFFERING leaves
                // them as they are.
                PlaybackController.PlaybackState.UNKNOWN, PlaybackController.PlaybackState.IDLE -> {
                    releaseWakeLock()
                }
                PlaybackController.PlaybackState.PLAYING -> {
                    player?.let {
                        // Outside the foreground, the service tries to enter it, which also takes
                        // the locks. In the foreground it only refreshes the locks.
                        if (!isInForeground()) {
                            startForegroundNotification()
                        } else {
                            acquireLocks()
                        }
                    }
                }
                PlaybackController.PlaybackState.PAUSED -> {
                    releaseWakeLock()
                }
                PlaybackController.PlaybackState.BUFFERING -> {}
                PlaybackController.PlaybackState.ENDED -> {
                    releaseWakeLock()
                }
                PlaybackController.PlaybackState.ERROR -> {
                    releaseWakeLock()
                }
            }
        }
    }
}
