package com.code.app.view.download

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.content.interactor.ContentSourceImpl
import app.download.provider.AppConfigHolder
import app.filelist.ui.FileInfoListAdapter
import app.scrape.RecordingWebView
import com.code.app.downloader.manager.DownloadService
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.FileInfo
import com.code.app.view.main.MainActivity
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import localserver.LocalServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Links to media sites typed into the launcher's field: the app (MainApplication, MainActivity,
 * the download service) against the local server, which serves the config and the sites' data of
 * src/test/resources/server. No page script runs in Robolectric's WebView: where a site's page is
 * scraped, the test gives the page's answer through its DATAPARSER bridge, as the config's parser would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class SiteLinksTest {
    private val app = RuntimeEnvironment.getApplication()
    private val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
    private lateinit var activity: MainActivity
    private val started = ArrayList<org.robolectric.android.controller.ComponentController<*, *>>()
    private var pages = 0

    companion object {
        private lateinit var server: LocalServer

        // Before the application starts, so that the app's config server and API hosts are this one.
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = LocalServer(File("src/test/resources/server")).start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    // The launcher's free-space poll and the service stop, so that nothing of theirs runs into the next test.
    @After
    fun stop() = started.reversed().forEach { it.destroy() }

    private fun await(what: String, until: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!until()) {
            if (System.currentTimeMillis() > end) fail("timed out: $what; dialog " + ShadowDialog.getShownDialogs().map { shownTexts(it.window!!.decorView) })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** The launcher, with the served config in and the sites' resolvers registered; [link] typed in its field and Download pressed. */
    private fun typeLink(link: String): AlertDialog {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_key_download_location), folder.absolutePath).apply()
        val service = Robolectric.buildService(DownloadService::class.java).create().also { started += it }.get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DownloadService::class.java), service.onBind(Intent(app, DownloadService::class.java)))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { started += it }.get()
        await("the served config and the resolvers") { AppConfigHolder.config.twitchSelector != null && ContentSourceImpl.resolvers.size >= 6 }
        pages = RecordingWebView.configured.size
        activity.findViewById<EditText>(R.id.etInput)!!.setText(link)
        activity.findViewById<View>(R.id.btnDownload)!!.performClick()
        await("the add-download dialog") { dialog() != null }
        return dialog()!!
    }

    /** The site's page that the link's scrape set up gives [result] at [event], then reports [end]. */
    private fun playPage(dialog: AlertDialog, result: String, event: String, end: String) {
        await("the site's page") { RecordingWebView.configured.size > pages }
        val page = RecordingWebView.configured[pages]
        page.answer(result, event)
        await("the page's media listed") { files(dialog).isNotEmpty() }
        page.answer("", end)
    }

    private fun dialog() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.tvInfo) != null } as AlertDialog?

    private fun files(dialog: AlertDialog) = (dialog.findViewById<RecyclerView>(R.id.listView)!!.adapter as FileInfoListAdapter).items.toList()

    /** Waits for [count] listed files, each with its size from the service's probe. */
    private fun awaitFiles(dialog: AlertDialog, count: Int): List<FileInfo> {
        await("$count probed files") { files(dialog).size == count && files(dialog).all { it.fileSize > 0 } }
        return files(dialog)
    }

    /** Download pressed: each listed file ends completed in the list, with the served bytes of [paths]. */
    private fun download(dialog: AlertDialog, vararg paths: String) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val list = activity.supportFragmentManager.findFragmentById(R.id.downloadList) as DownloadListFragment
        val urls = paths.map { server.url + it }
        await("the downloads completed") {
            urls.all { url -> list.adapter?.items?.any { it.update.downloadUrl == url && it.update.status == DownloadStatus.COMPLETED } == true }
        }
        for (path in paths) {
            val item = list.adapter!!.items.first { it.update.downloadUrl == server.url + path }
            assertEquals(File("src/test/resources/server$path").readText(), File(item.update.downloadFile).readText())
        }
    }

    @Test
    fun anInstagramVideoPostIsListedAsItsVideoAndDownloaded() {
        val dialog = typeLink("https://www.instagram.com/reel/VID1/")
        val video = awaitFiles(dialog, 1).single()
        assertEquals("${server.url}/m/v.mp4" to "my video", video.url to video.title)
        assertTrue(video.isVideo)
        download(dialog, "/m/v.mp4")
    }

    @Test
    fun anInstagramCarouselListsEachItemAndDownloadsThemAll() {
        val dialog = typeLink("https://www.instagram.com/p/CAR1/?igsh=1")
        val items = awaitFiles(dialog, 2)
        assertEquals(listOf("${server.url}/m/b.jpg", "${server.url}/m/v.mp4"), items.map { it.url })
        assertEquals(listOf(true, false), items.map { it.isImage })
        download(dialog, "/m/b.jpg", "/m/v.mp4")
    }

    @Test
    fun aPinterestShortLinkListsThePinsImageWithItsSizes() {
        val dialog = typeLink("${server.url}/pin.it/abc")
        // The pin page is downloaded and the config's JSON parser answers with the pin.
        playPage(dialog, """{"pins": {"123": {"id": "123", "grid_title": "my.pin", "images": {
            "orig": {"url": "${server.url}/m/a.jpg", "width": 600, "height": 400}, "236x": {"url": "${server.url}/m/b.jpg", "width": 236, "height": 157}}}}}""",
            "DOM_LOADED", "FINISHED_LOAD")
        val pin = awaitFiles(dialog, 1).single()
        assertEquals("my pin", pin.title)
        assertEquals(listOf("${server.url}/m/a.jpg", "${server.url}/m/b.jpg"), pin.children!!.map { it.url })
        assertTrue(pin.isImage && dialog.findViewById<View>(R.id.ibNextImage)!!.isShown)
    }

    @Test
    fun aTwitchVideoIsListedWithItsStreamsVariants() {
        val dialog = typeLink("https://www.twitch.tv/videos/123")
        // The token and the video's Helix data come first; then the page gives its playlist.
        playPage(dialog, "${server.url}/twitch/master.m3u8", "FINISHED_LOAD", "COMMIT_VISIBLE")
        val video = files(dialog).single()
        assertEquals("stream title", video.title)
        assertEquals(listOf("1080p60", "480p30", "Audio only"), video.children!!.map { it.resolution })
        assertTrue(video.isLiveStream && video.children!!.last().isAudio)
    }

    @Test
    fun aFacebookVideoIsListedAsThePagesVideo() {
        val dialog = typeLink("https://www.facebook.com/watch/?v=1")
        playPage(dialog, "${server.url}/m/v.mp4?efg=abc&bytestart=0&byteend=99&oh=1", "FINISHED_LOAD", "COMMIT_VISIBLE")
        assertEquals("${server.url}/m/v.mp4?oh=1", awaitFiles(dialog, 1).single().url)
    }

    @Test
    fun aLinkOfNoSupportedSiteIsProbedAndItsFailureShown() {
        val dialog = typeLink("${server.url}/no/such/file.mp4")
        val info = dialog.findViewById<TextView>(R.id.tvInfo)!!
        await("the probe's failure") { info.text.toString() == app.getString(R.string.message_download_fetch_file_error) }
        assertTrue(files(dialog).isEmpty())
    }

    @Test
    fun anEmptyFieldTakesTheCopiedLink() {
        val copied = "${server.url}/m/v.mp4"
        app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("link", copied))
        val dialog = typeLink("")
        assertEquals(copied, dialog.findViewById<EditText>(R.id.etURL)!!.text.toString())
        assertEquals(copied, awaitFiles(dialog, 1).single().url)
    }
}
