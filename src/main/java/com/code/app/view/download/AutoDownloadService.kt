package com.code.app.view.download

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import app.content.interactor.ContentSource
import app.download.AutoDownloadClipListener
import javax.inject.Provider
import logging.Logger
import service.InjectableService
import javax.inject.Inject

/**
 * Watches the clipboard while running and schedules its own restart whenever it is destroyed or
 * its task is removed, unless the stop action stopped it.
 */
class AutoDownloadService : InjectableService() {

    companion object {
        var instance: AutoDownloadService? = null
    }
    private var clipboardManager: ClipboardManager? = null
    private val clipboardListener = AutoDownloadClipListener(this)
    @Inject
    lateinit var socialInteractor: Provider<ContentSource>

    @Inject
    lateinit var sharedPreferences: Provider<SharedPreferences>

    // Schedules the service to be started again five seconds later
    private fun scheduleRestart() {
        val intent = Intent(applicationContext, AutoDownloadService::class.java)
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 and later require an explicit mutability flag on every PendingIntent.
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
        } else PendingIntent.FLAG_ONE_SHOT
        // The fixed request code and intent make repeated calls target one alarm, which set()
        // replaces.
        val restartPendingIntent = PendingIntent.getService(this, 1, intent, flag)

        val alarmService = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Elapsed-realtime wakeup ignores wall-clock changes and wakes the device; it fires 5000
        // ms from now.
        alarmService.set(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + 5000,
            restartPendingIntent
        )
    }

    private fun releaseResources() {
        stopForeground(true)

        instance = null
        clipboardManager?.removePrimaryClipChangedListener(clipboardListener)
        socialInteractor.get().destroy()

        Logger.instance.log("AutoDownloadService destroyed")
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        instance = this

        Logger.instance.log("AutoDownloadService created")
        clipboardManager = applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Removing first keeps the listener registered only once if onCreate and onStartCommand
        // both register it.
        clipboardManager?.removePrimaryClipChangedListener(clipboardListener)
        clipboardManager?.addPrimaryClipChangedListener(clipboardListener)
    }

    override fun onDestroy() {
        // onTaskRemoved and onDestroy can both run for one instance, so release and restart
        // scheduling may repeat. The stop action clears instance first, and then no restart is
        // scheduled.
        val stopped = instance == null
        releaseResources()
        if (!stopped) scheduleRestart()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.instance.log("AutoDownloadService start command")
        clipboardManager?.removePrimaryClipChangedListener(clipboardListener)
        clipboardManager?.addPrimaryClipChangedListener(clipboardListener)
        // START_STICKY asks the system to recreate the service after killing it, with a null
        // intent.
        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        releaseResources()
        scheduleRestart()
        super.onTaskRemoved(rootIntent)
    }
}
