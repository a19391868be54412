/*
 * Sets up the application process: it builds the dependency graph that injection and the screen
 * accessors read, installs a crash handler, creates the notification channels, and in every
 * process but the downloader one loads native libraries, starts push messaging, background startup
 * work and the app open ad. super.onCreate() has to run first, because DaggerApplication asks
 * applicationInjector() for the component there, which assigns diComp and fills the @Inject fields
 * used later in onCreate. The companion ties each download channel's id to the ringtone stored for
 * it, since Android fixes a channel's sound when the channel is created, and onRingtoneChanged
 * deletes and remakes those channels.
 */
package com.code.app

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceManager
import app.content.interactor.ContentSource
import app.di.AppComponent
import app.di.MainApplicationComponent
import app.downloader.manager.DownloadManagerApi
import app.reward.redeem.RewardAdManager
import startup.CrashHandler
import startup.ErrorReporter
import app.startup.initializeCoroutine
import app.startup.ShareIntentCheck
import app.util.AppUtils
import com.quatera.lib.admobads.AdmobOpenAppAd
import app.di.ThreadModule
import com.onesignal.OneSignal
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import app.admodule.ListFactory
import db.DelayedExecutor
import logging.Logger
import errors.ExceptionPolicy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import prefs.StringLookup
import javax.inject.Provider
import dagger.android.AndroidInjector
import dagger.android.DaggerApplication
import javax.inject.Inject
import app.ads.AdManager
import app.download.DownloadPresenter
import util.ScreenComponent

class MainApplication : DaggerApplication(), ScreenComponent {

    @Inject
    lateinit var downloader: DownloadManagerApi

    @Inject
    lateinit var rewardAdManager: RewardAdManager

    @Inject
    lateinit var adAssets: StringLookup

    @Inject
    lateinit var socialInteractor: Provider<ContentSource>

    @Inject
    lateinit var preferences: Provider<SharedPreferences>

    /**
     * Assigned only inside applicationInjector(); reading it earlier throws
     * UninitializedPropertyAccessException, which also holds for downloadPresenter(),
     * adManagerProvider and appComponent().
     */
    lateinit var diComp: AppComponent

    override
    /**
     * Builds the component once, keeps it in diComp for the accessors below, and hands the same
     * object back as the injector.
     */
    fun applicationInjector(): AndroidInjector<out DaggerApplication> = run {

        val module = ThreadModule()
        diComp = AppComponent(module, ListFactory(), DelayedExecutor(), this)
        diComp
    }

    override fun downloadPresenter(): DownloadPresenter = diComp.downloadPresenter()

    override val adManagerProvider: Provider<AdManager>
        get() = diComp.downloadQueueProvider

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppUtils.wrapContext(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Runs before the process check, so the downloader process has the channels too.
        createNotificationChannels(this)


        // The handler in place before is kept and handed to CrashHandler, so installing the new
        // one does not drop it.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(
            CrashHandler(
                defaultUncaughtHandler = defaultHandler
            )
        )

        ExceptionPolicy.reporter = ErrorReporter

        // Find the name of the process this instance runs in
        val myPid = android.os.Process.myPid()
        val manager = getSystemService(ACTIVITY_SERVICE) as? ActivityManager
        // Stays empty when there is no ActivityManager or no process list, which fails the match
        // below and lets the full setup run.
        var processName = ""
        if (manager?.runningAppProcesses != null) {
            // The loop does not break, so the last entry whose pid matches sets the name.
            for (processInfo in manager.runningAppProcesses) {
                if (processInfo.pid == myPid) {
                    processName = processInfo.processName
                }
            }
        }
        Logger.logDebug("Displayed Process Name %s", processName)
        // The downloader process stops here and skips native libraries, push messaging, startup
        // work and ads.
        if (
            processName == "com.tiktokio.tiktokdownloader.tiktokvideodownloader:downloader"
        ) {
            return
        }

        System.loadLibrary("sa")
        System.loadLibrary("native-lib")

        //One Signal
        try {
            OneSignal.initWithContext(this)
            OneSignal.setAppId("<ONESIGNAL_APP_ID>")
        } catch (e: Throwable) {
            Logger.logError(e)
        }


        // The startup work runs on the IO dispatcher alongside the rest of onCreate, with no
        // ordering against the lines below and no scope that cancels it.
        GlobalScope.launch(Dispatchers.IO) {
            initializeCoroutine(this@MainApplication)
        }

        downloader.reconnect()
        downloader.destroy()

        // No reference is kept: the ad object registers itself with the application and the
        // process lifecycle in its init block, and those hold it.
        AdmobOpenAppAd(
            this, ProcessLifecycleOwner.get().lifecycle, adAssets.getAssetMap(),
            appComponent().adManager().adSettings.get(),
            ShareIntentCheck(this),
        )
    }

    override fun attachBaseContext(base: Context) {
        // The base context is wrapped before it is attached, so resources read through the
        // application see the wrapped context.
        super.attachBaseContext(AppUtils.wrapContext(base))
    }

    fun appComponent(): AppComponent {
        return diComp
    }

    companion object {

        init {
            System.setProperty("rx.scheduler.jdk6.purge-frequency-millis", "3600000")//1Hour
            // The RxJava 2 and 3 settings take seconds, so 3600 gives the same hour as the
            // millisecond value above.
            System.setProperty("rx2.purge-period-seconds", "3600")
            System.setProperty("rx3.purge-period-seconds", "3600")
        }

        /**
         * A ringtone chosen in the settings reaches the download channels: Android keeps a
         * channel's sound, and gives a deleted channel its old settings back when its id is made
         * again, so the old channels go and the new ringtone gets channels of its own id.
         */
        fun onRingtoneChanged(context: Context) {
            // Channels exist only from API 26, so older versions only reach the create call, which
            // does nothing there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // A prefix match removes both the plain ids and any ringtone-suffixed ones, such
                // as download_complete_97.
                notificationManager.notificationChannels.map { it.id }
                    .filter { it.startsWith("download_complete") || it.startsWith("download_fail") }
                    .forEach { notificationManager.deleteNotificationChannel(it) }
            }
            // Recreates the channels, reading the ringtone preferences as they are now.
            createNotificationChannels(context)
        }

        /** The channel id of a download notification kind for its stored ringtone (none: the kind). */
        fun downloadChannelId(kind: String, ringtone: String?): String =
            ringtone?.let { kind + "_" + it.hashCode() } ?: kind

        /**
         * Creates every channel the app posts to; nothing happens below API 26.
         */
        fun createNotificationChannels(context: Context) {

            val notificationManager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                val playbackAudioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()

                // Used when no ringtone is stored for a download kind.
                val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                // The ringtone preference is read once, when the channels are created. Android
                // keeps the sound of a channel id that already exists, so each ringtone has its
                // own channel id (downloadChannelId), which the notifications use.
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

                run {
                    // The summary channel is low importance and silent, since its sound is set to
                    // null.
                    val summaryChannel = NotificationChannel(
                        "download_summary",
                        "Download Summary",
                        NotificationManager.IMPORTANCE_LOW
                    )
                    summaryChannel.enableVibration(false)
                    summaryChannel.enableLights(false)
                    summaryChannel.lightColor = Color.GREEN
                    summaryChannel.setSound(null, playbackAudioAttributes)
                    notificationManager.createNotificationChannel(summaryChannel)
                }

                run {
                    // Id and sound come from the same preference, so a new ringtone also gives a
                    // new id: a stored value "a" has hashCode 97 and gives download_complete_97,
                    // while no stored value gives download_complete.
                    val completeChannel = NotificationChannel(
                        downloadChannelId("download_complete", sharedPreferences.getString(
                            context.getString(R.string.pref_key_ringtone_download_complete), null)),
                        "Download Complete",
                        NotificationManager.IMPORTANCE_HIGH
                    )
                    completeChannel.enableVibration(true)
                    completeChannel.enableLights(true)
                    completeChannel.lightColor = Color.BLUE
                    // The stored string is parsed as a Uri; with nothing stored the default
                    // notification sound is used.
                    completeChannel.setSound(
                        sharedPreferences.getString(
                            context.getString(R.string.pref_key_ringtone_download_complete),
                            null
                        )?.let { Uri.parse(it) } ?: defaultSoundUri, playbackAudioAttributes
                    )
                    notificationManager.createNotificationChannel(completeChannel)
                }

                run {
                    // Builds the failure channel under the fail ringtone key, the same way as the
                    // complete channel above.
                    val completeChannel = NotificationChannel(
                        downloadChannelId("download_fail", sharedPreferences.getString(
                            context.getString(R.string.pref_key_ringtone_download_fail), null)),
                        "Download Failure",
                        NotificationManager.IMPORTANCE_HIGH
                    )
                    completeChannel.enableVibration(true)
                    completeChannel.enableLights(true)
                    completeChannel.lightColor = Color.BLUE
                    completeChannel.setSound(
                        sharedPreferences.getString(
                            context.getString(R.string.pref_key_ringtone_download_fail),
                            null
                        )?.let { Uri.parse(it) } ?: defaultSoundUri, playbackAudioAttributes)
                    notificationManager.createNotificationChannel(completeChannel)
                }

                // Notification channel for audio player.
                val playbackChannel = NotificationChannel(
                    context.getString(R.string.notification_channel_id_player),
                    "Audio Player",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                playbackChannel.enableVibration(false)
                playbackChannel.enableLights(false)
                playbackChannel.setSound(null, null)
                notificationManager.createNotificationChannel(playbackChannel)

                // Notification channel for app updates.
                val mangaUpdates = NotificationChannel(
                    "manga_update",
                    "App Update",
                    NotificationManager.IMPORTANCE_HIGH
                )
                mangaUpdates.enableVibration(true)
                mangaUpdates.enableLights(true)
                mangaUpdates.lightColor = Color.BLUE
                notificationManager.createNotificationChannel(mangaUpdates)


                run {
                    // IMPORTANCE_LOW channels make no sound, so none is set here.
                    val mangaUpdates = NotificationChannel(
                        "auto_download_service",
                        "Auto Download",
                        NotificationManager.IMPORTANCE_LOW
                    )
                    mangaUpdates.enableVibration(false)
                    mangaUpdates.enableLights(false)
                    notificationManager.createNotificationChannel(mangaUpdates)
                }
            }
        }
    }
}
