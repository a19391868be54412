/*
 * Runs MainActivity end to end under Robolectric. The first test checks that launch shows the
 * download list with a hidden More tab, that Back returns to the list, and that a second Back asks
 * before leaving. The second test shares a text link, which opens the add-download dialog.
 * Confirming the dialog downloads the file from a local MockWebServer until the list shows it
 * COMPLETED. The DownloadService is built in-process and registered as the answer to binding, and
 * stop() destroys it and shuts the server down after each test. Because the download runs off the
 * main thread, await polls a condition while both moving the looper clock and sleeping in real
 * time.
 */
package com.code.app.view.main

import android.content.ComponentName
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.code.app.downloader.manager.DownloadService
import com.code.app.downloader.model.DownloadStatus
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.more.MoreTabFragment
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Kept so stop() can destroy the service built by the download test; it stays null in tests
     * that never build one, hence the safe call.
     */
    private var service: org.robolectric.android.controller.ServiceController<DownloadService>? = null

    @After
    fun stop() {
        service?.destroy()
        server.shutdown()
    }

    /** The add-download dialog, among the dialogs shown (the launch may show others). */
    private fun addDownloadDialog() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.tvInfo) != null } as AlertDialog?

    private fun await(what: String, until: () -> Boolean) {
        // A 20-second wall-clock deadline; on expiry, fail() reports the shown texts of every
        // dialog and the server's request count, showing where the flow stopped.
        val end = System.currentTimeMillis() + 20_000
        while (!until()) {
            if (System.currentTimeMillis() > end) fail("timed out: $what; dialog " + ShadowDialog.getShownDialogs().map { com.code.app.view.download.shownTexts(it.window!!.decorView) } + " requests " + server.requestCount)
            // The clock moves, so delayed posts (the list's 300 ms reload) run as they would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The real sleep gives background threads time to progress, while idleFor advances
            // only the main looper's clock. Each pass moves that clock 20 ms, so a 300 ms delayed
            // post runs after 15 passes.
            Thread.sleep(20)
        }
    }

    @Test
    fun theLauncherShowsTheDownloadListAndTheMoreTabAndBackAsksBeforeLeaving() {
        // setup() takes the activity through create, start and resume, and the idle runs what it
        // posted before the fragments are looked up.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.downloadList) is DownloadListFragment)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.moreMenus) is MoreTabFragment)
        val more = activity.findViewById<View>(R.id.moreMenus)!!
        assertFalse(more.isShown)
        activity.findViewById<View>(R.id.tabMore)!!.performClick()
        // Asserted straight after the click without idling, so the tab switch takes effect
        // synchronously.
        assertTrue(more.isShown)
        // Back from the More tab shows the list again; Back on the list asks before leaving.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(more.isShown)
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // After the second Back, a dialog is showing and the activity is still not finishing, so
        // leaving waits on that dialog.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aSharedLinkOpensTheAddDownloadDialogAndItsDownloadEndsCompletedInTheList() {
        // 3000 bytes whose values cycle through 0..255; the final file-length check compares
        // against this size.
        val body = ByteArray(3000) { it.toByte() }
        server.dispatcher = object : Dispatcher() {
            // Every request, whatever its path, gets the same video/mp4 body.
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setHeader("Content-Type", "video/mp4").setBody(Buffer().write(body))
        }
        // Port 0 lets the system pick a free port, and server.url below builds the link from it.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        // Points the download-location preference at the public Downloads folder created just
        // above, so the file is written there.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_key_download_location), folder.absolutePath).apply()
        // As the system does, the download service answers the app's binding (here in this process).
        val service = Robolectric.buildService(DownloadService::class.java).create().also { service = it }.get()
        // Registers the in-process service's binder for DownloadService's component, so the app's
        // bindService for that component receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DownloadService::class.java), service.onBind(Intent(app, DownloadService::class.java)))
        val url = server.url("/clip.mp4").toString()

        // The URL follows other words in EXTRA_TEXT, so the wait below also requires the activity
        // to pick the link out of the surrounding text.
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this: $url")
        val activity = Robolectric.buildActivity(MainActivity::class.java, share).setup().get()
        await("the add-download dialog with the link's file") {
            addDownloadDialog()?.findViewById<android.widget.TextView>(R.id.tvInfo)?.text?.toString() == url
        }
        val dialog = addDownloadDialog()!!
        assertEquals(url, dialog.findViewById<android.widget.EditText>(R.id.etURL)!!.text.toString())
        // Confirming starts the request, the file write and the status updates in the background,
        // so the list is polled rather than checked once.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val list = activity.supportFragmentManager.findFragmentById(R.id.downloadList) as DownloadListFragment
        await("the download COMPLETED in the list") {
            // == true turns a null adapter or null items into false, so polling continues until
            // the list has been filled.
            list.adapter?.items?.any { it.update.downloadUrl == url && it.update.status == DownloadStatus.COMPLETED } == true
        }
        // Finds the item by its URL, then reads the file at its downloadFile path; the length must
        // equal the 3000 served bytes.
        val file = File(list.adapter!!.items.first { it.update.downloadUrl == url }.update.downloadFile)
        assertEquals(3000L, file.length())
    }
}
