package com.code.app.view.download

import android.app.AlarmManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.preference.PreferenceManager
import com.code.app.view.main.MainActivity
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The clipboard watcher: a supported copied link brings the main screen forward; the stop receiver stops it. */
@RunWith(RobolectricTestRunner::class)
class AutoDownloadServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    @Test
    fun aCopiedSupportedLinkBringsTheMainScreenForwardUntilTheStopAction() {
        // The main screen starts it where the settings offer it (below Android 9); the graph injects it.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 27)
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        val start = generateSequence { shadowOf(context).nextStartedService }.first { it.component!!.className == AutoDownloadService::class.java.name }
        val controller = Robolectric.buildService(AutoDownloadService::class.java, start).create().startCommand(0, 1)

        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://www.tiktok.com/@someone/video/7"))
        val started = shadowOf(context).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)
        // Links of other sites, and any link once auto-download is off, leave the screen alone.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://other.example/page"))
        assertNull(shadowOf(context).nextStartedActivity)
        preferences.edit().putBoolean(context.getString(R.string.pref_key_download_auto_url_copied), false).apply()
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://www.tiktok.com/@someone/video/8"))
        assertNull(shadowOf(context).nextStartedActivity)

        // The stop action stops the service for good: no restart is planned.
        AutoDownloadServiceActionReceiver().onReceive(context, Intent())
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
        assertNull(AutoDownloadService.instance)
        assertNull(shadowOf(context.getSystemService(AlarmManager::class.java)).nextScheduledAlarm)
        // Destroyed by the system instead, it plans its restart.
        Robolectric.buildService(AutoDownloadService::class.java).create().destroy()
        assertNotNull(shadowOf(context.getSystemService(AlarmManager::class.java)).nextScheduledAlarm)
    }
}
