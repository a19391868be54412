/*
 * Robolectric tests of the settings screen. Each test calls open(), which sets
 * AppConfigHolder.config from JSON and then builds SettingsActivity. The test then drives one
 * preference, found by key in the fragment at R.id.settings, and checks default SharedPreferences,
 * dialogs, toasts, started activities, notification channels or files. Before each test a
 * DownloadService is created and registered with the shadow application, so the screen's bind to
 * that component reaches a service in this process. tearDown destroys it and restores the default
 * locale. open() must come before any use of activity, fragment or pref, since they read the
 * lateinit controller.
 */
package com.code.app.view.more.settings

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.CookieManager
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import androidx.recyclerview.widget.RecyclerView
import app.download.provider.AppConfigHolder
import app.service.command.DownloadDataCommand
import com.code.app.downloader.manager.DownloadHarness
import com.code.app.MainApplication
import com.code.app.downloader.manager.DownloadService
import com.code.app.downloader.model.DownloadSummary
import com.code.domain.app.model.AppConfig
import com.google.gson.Gson
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import dalraria.ExternalStorageDocuments
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale

/**
 * The settings screen as the More tab's toolbar opens it, one preference job per test. It takes
 * nothing from the graph: a plain application hosts it, with the download service bound below.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Captured when the test instance is built, before any test changes the default, so tearDown
     * can restore it after the language test sets French.
     */
    private val locale = Locale.getDefault()
    private lateinit var controller: ActivityController<SettingsActivity>
    private val activity get() = controller.get()
    /**
     * Looked up on each access rather than kept, so it always reflects the current activity's
     * fragment manager.
     */
    private val fragment get() = activity.supportFragmentManager.findFragmentById(R.id.settings) as SettingsActivity.SettingsFragment

    /**
     * Nullable so a test can destroy the service early and clear it, letting tearDown skip a
     * second destroy.
     */
    private var service: ServiceController<DownloadService>? = null

    /** The download service, bound in this process as the system binds it. */
    @Before
    fun bindDownloadService() {
        val controller = Robolectric.buildService(DownloadService::class.java).create()
        // Robolectric hands this binder to any bindService call for that component, so the screen
        // talks to the service created above.
        shadowOf(context).setComponentNameAndServiceForBindService(ComponentName(context, DownloadService::class.java),
            controller.get().onBind(Intent(context, DownloadService::class.java)))
        service = controller
    }

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        service?.destroy()
    }

    private fun open(config: String = "{}") {
        // Set before the activity is built so the screen sees it. The default "{}" leaves every
        // field at Gson's default, while the sign-in test passes {"hasRqLgn":true} to make the
        // clear-sign-in preference visible.
        AppConfigHolder.config = Gson().fromJson(config, AppConfig::class.java)
        controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        idle()
    }

    /**
     * Runs only the main-looper tasks already due; it does not advance the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Up to 2000 rounds of idle plus a 10 ms sleep, roughly 20 s, before failing. The sleep gives
     * background threads, such as a file writer, time to finish.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(2000) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /**
     * The !! makes a missing key fail at once; the type argument only fixes what the caller gets
     * back.
     */
    private fun <T : Preference> pref(key: Int): T = fragment.findPreference<T>(context.getString(key))!!

    private fun key(id: Int) = context.getString(id)

    /**
     * Fails with a cast error if no dialog was shown or the latest one is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match in child order.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    @Test
    fun theScreenShowsEachSettingWithItsSummaryAndUpGoesBack() {
        open()
        assertEquals("3", pref<ListPreference>(R.string.pref_key_download_threads).summary)
        assertEquals("100 MB", pref<Preference>(R.string.pref_key_low_space_warning).summary)
        // Hidden here: the auto URL copy from API 28, the image-size switch in this flavour, the
        // sign-in clearing while the config asks for no sign-in.
        assertFalse(pref<Preference>(R.string.pref_key_download_auto_url_copied).isVisible)
        assertFalse(fragment.findPreference<Preference>("prefer_image_size_max")!!.isVisible)
        assertFalse(pref<Preference>(R.string.pref_key_clear_sign_in).isVisible)
        // Opened, the screen keeps the code's default of the copied-link watch.
        assertTrue(prefs.getBoolean(key(R.string.pref_key_download_auto_url_copied), false))
        // A new thread count shows as the summary.
        val threads = pref<ListPreference>(R.string.pref_key_download_threads)
        // Mimics a user choice: the value is stored only if the change listener accepts it.
        if (threads.callChangeListener("5")) threads.value = "5"
        assertEquals("5", threads.summary)

        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theDownloadFolderIsPickedInTheDocumentTreeAndStored() {
        ExternalStorageDocuments.install()
        // Created before opening so the picked tree below names an existing folder.
        File(Environment.getExternalStorageDirectory(), "Movies").mkdirs()
        open()
        pref<Preference>(R.string.pref_key_download_location).performClick()
        // The click shows its explanation dialog asynchronously; only its positive button starts
        // the tree picker.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        // The picker answers with a tree URI, and the screen stores it as a plain filesystem path,
        // which the summary also shows.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(ExternalStorageDocuments.tree("Movies")))
        val folder = File(Environment.getExternalStorageDirectory(), "Movies").absolutePath
        idleUntil { prefs.getString(key(R.string.pref_key_download_location), null) == folder }
        assertEquals(folder, pref<Preference>(R.string.pref_key_download_location).summary)
    }

    @Test
    fun aPickedRingtoneIsStoredForItsKind() {
        // The app's start made the channels with the default sound.
        MainApplication.createNotificationChannels(context)
        open()
        pref<Preference>(R.string.pref_key_ringtone_download_fail).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.action)
        // The failure ringtone is asked for with the alarm type; the default of 0 would fail this
        // check if the extra were absent.
        assertEquals(RingtoneManager.TYPE_ALARM, picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0))
        val tone = Uri.parse("content://media/internal/audio/media/7")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone))
        idle()
        assertEquals(tone.toString(), prefs.getString(key(R.string.pref_key_ringtone_download_fail), null))
        // The failure channel is made again with it, and the old one is gone.
        assertEquals(listOf(tone), context.getSystemService(NotificationManager::class.java)!!.notificationChannels
            .filter { it.id.startsWith("download_fail") }.map { it.sound })
        // Picking the failure tone leaves the completion tone unset.
        assertNull(prefs.getString(key(R.string.pref_key_ringtone_download_complete), null))
    }

    @Test
    fun theNightModeSwitchRestartsTheScreenInTheNightTheme() {
        open()
        // With the night-mode preference still unset, the screen starts in day mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, activity.delegate.localNightMode)
        pref<SwitchPreference>(R.string.pref_key_theme_night_mode).performClick()
        idle()
        assertTrue(prefs.getBoolean(key(R.string.pref_key_theme_night_mode), false))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, activity.delegate.localNightMode)
    }

    @Test
    fun clearingTheSignInDropsTheSitesCookies() {
        CookieManager.getInstance().setCookie("https://site.test", "sid=1")
        // Only keys with the cookies_ prefix should be dropped; "other" is there to show that the
        // rest survive.
        prefs.edit().putString("cookies_site.test", "sid=1").putString("other", "kept").apply()
        open("""{"hasRqLgn":true}""")
        val clear = pref<Preference>(R.string.pref_key_clear_sign_in)
        assertTrue(clear.isVisible)
        clear.performClick()
        assertFalse(prefs.contains("cookies_site.test"))
        assertEquals("kept", prefs.getString("other", null))
        assertNull(CookieManager.getInstance().getCookie("https://site.test"))
        assertEquals(context.getString(R.string.message_cleared_sign_in_session), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aChosenLanguageBecomesTheAppLocale() {
        open()
        val language = pref<ListPreference>(R.string.pref_key_default_language)
        if (language.callChangeListener("fr")) language.value = "fr"
        idle()
        assertEquals("fr", prefs.getString(key(R.string.pref_key_default_language), null))
        assertEquals("fr", Locale.getDefault().language)
        assertEquals(Locale.forLanguageTag("fr").displayName, pref<ListPreference>(R.string.pref_key_default_language).summary)
    }

    @Test
    fun parallelSegmentsChangeOnlyWhileNoDownloadRuns() {
        // The default service is replaced by the harness's own; it is cleared here so tearDown
        // does not destroy it twice.
        service?.destroy()
        service = null
        val harness = DownloadHarness().start()
        try {
            open()
            val parallel = pref<SwitchPreference>(R.string.pref_key_download_parallel_segments)
            parallel.performClick()
            // The switch is checked only once the change has gone through asynchronously, so the
            // harness waits for it.
            harness.await { parallel.isChecked }
            assertTrue(prefs.getBoolean(key(R.string.pref_key_download_parallel_segments), false))

            // A download under way: the switch stays and an alert says why.
            harness.files["/slow.mp4"] = DownloadHarness.ServedFile(ByteArray(200_000), "video/mp4")
            // The file is large and served slowly, so the download stays in progress while the
            // switch is pressed again.
            harness.slow.add("/slow.mp4")
            harness.client.dispatch(DownloadDataCommand(harness.data("/slow.mp4")))
            // Waits until a summary shows the download partway: for a 200_000-byte file,
            // downloaded lies in 1..199_999, so it has started but not ended.
            harness.await {
                val summary = harness.send(28).firstOrNull()?.second?.getSerializable("download_summary") as DownloadSummary?
                summary != null && summary.downloaded in 1 until summary.downloadSize
            }
            // Pressed during the download, the switch must keep its value and show a dialog
            // instead.
            parallel.performClick()
            harness.await { ShadowDialog.getLatestDialog()?.isShowing == true }
            assertTrue(parallel.isChecked)
            assertTrue(prefs.getBoolean(key(R.string.pref_key_download_parallel_segments), false))
        } finally {
            // Stops the harness even when an assertion fails, so its service and server do not
            // reach the next test.
            harness.stop()
        }
    }

    @Test
    fun theWhitelistDialogAddsAndRemovesHosts() {
        open()
        val whitelistKey = key(R.string.pref_key_download_whitelist_hostnames)
        pref<Preference>(R.string.pref_key_download_whitelist_hostnames).performClick()
        // The root view of the add button is the dialog's content, which holds the input and the
        // list.
        val view = dialog().findViewById<View>(R.id.ibAdd)!!.rootView
        val input = view.findViewById<EditText>(R.id.etInput)!!
        input.setText("https://video.site.test/watch?v=1")
        // A full URL is reduced to its host before it is stored.
        view.findViewById<ImageButton>(R.id.ibAdd)!!.performClick()
        assertEquals("video.site.test", prefs.getString(whitelistKey, null))
        input.setText("cdn.test")
        // The keyboard's Done action adds too, and hosts are stored comma-joined in the order
        // added.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("video.site.test,cdn.test", prefs.getString(whitelistKey, null))
        // The field is empty after the last add, so this press gives the empty-host toast and
        // stores nothing.
        view.findViewById<ImageButton>(R.id.ibAdd)!!.performClick()
        assertEquals(context.getString(R.string.error_hostname_empty), ShadowToast.getTextOfLatestToast())

        val list = view.findViewById<RecyclerView>(R.id.listView)!!
        // RecyclerView creates no rows until measured and laid out. Row 0 is the first host, and
        // its action button removes it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        list.getChildAt(0).findViewById<View>(R.id.ibAction)!!.performClick()
        assertEquals("cdn.test", prefs.getString(whitelistKey, null))
    }

    @Test
    fun theLowSpaceWarningIsEnteredInMegabytesAndStoredInBytes() {
        open()
        val lowSpace = pref<Preference>(R.string.pref_key_low_space_warning)
        lowSpace.performClick()
        find(dialog().window!!.decorView, EditText::class.java)!!.setText("50")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // 50 MB is entered and stored in bytes: 50 × 1024 × 1024 = 52_428_800.
        assertEquals(50L * 1024 * 1024, prefs.getLong(key(R.string.pref_key_low_space_warning), 0))
        assertEquals("50 MB", lowSpace.summary)

        lowSpace.performClick()
        // Input that is not a number gives a toast and keeps the stored 52_428_800.
        find(dialog().window!!.decorView, EditText::class.java)!!.setText("many")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(context.getString(R.string.error_input_number), ShadowToast.getTextOfLatestToast())
        assertEquals(50L * 1024 * 1024, prefs.getLong(key(R.string.pref_key_low_space_warning), 0))
    }

    @Test
    fun preferringTheLargestImageWarnsFirst() {
        open()
        // The listener accepts the change but shows a warning dialog naming the flavour.
        assertTrue(fragment.findPreference<Preference>("prefer_image_size_max")!!.callChangeListener(true))
        idle()
        assertEquals(context.getString(R.string.message_warning_prefer_image_size_max, "Tiktok"),
            dialog().findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun aDownloadSettingChangeRewritesTheDownloadConfig() {
        open()
        val config = File(context.filesDir, "download_config.json")
        // Deleted first, so the file's reappearance proves the screen rewrote it.
        config.delete()
        val threads = pref<ListPreference>(R.string.pref_key_download_threads)
        if (threads.callChangeListener("5")) threads.value = "5"
        idleUntil { config.exists() && config.readText().contains("\"maxConcurrentDownloads\":5") }
        // The completion notification is switched on here.
        config.delete()
        pref<SwitchPreference>(R.string.pref_key_download_notification_completion).performClick()
        idleUntil { config.exists() && config.readText().contains("\"showNotificationCompleted\":true") }
        // A setting outside the download's keeps the file as it is.
        config.delete()
        prefs.edit().putString("unrelated", "x").apply()
        // Gives any write time to happen before checking that the file stayed absent for a key
        // outside the download settings.
        Thread.sleep(100)
        idle()
        assertFalse(config.exists())
    }
}
