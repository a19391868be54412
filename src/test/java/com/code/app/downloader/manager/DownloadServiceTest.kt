/*
 * Drives DownloadService end to end through DownloadHarness. Each test serves files from the local
 * server, starts downloads through the client, and acts on them by client commands, notification
 * intents, control broadcasts or raw message codes over a separate connection. It then waits on
 * the recorded pushes, list pages, summaries, files, notifications and server requests. Most waits
 * poll with a 20 s limit, so a missing event fails as a timeout rather than hanging.
 */
package com.code.app.downloader.manager

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.os.Process
import androidx.preference.PreferenceManager
import app.downloader.manager.DownloadConfigStore
import app.service.command.RetryIdsCommand
import app.service.command.ClearAllCommand
import app.service.command.DeleteIdsCommand
import app.service.command.DownloadDataCommand
import app.service.command.DownloadListPageCommand
import app.service.command.ItemRemoveCommand
import app.service.command.ItemDeleteCommand
import app.service.command.ItemPauseCommand
import app.service.command.ItemResumeCommand
import app.service.command.RemoveAllCommand
import app.service.command.PauseIdsCommand
import app.service.command.RemoveIdsCommand
import app.service.command.RenameDownloadCommand
import app.service.command.ResumeIdsCommand
import app.service.command.StartDownloadCommand
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadStatus.ADDED
import com.code.app.downloader.model.DownloadStatus.COMPLETED
import com.code.app.downloader.model.DownloadStatus.DOWNLOADING
import com.code.app.downloader.model.DownloadStatus.PAUSED
import com.code.app.downloader.model.DownloadStatus.QUEUED
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.FileInfo
import com.code.app.downloader.model.SortOrder
import com.code.app.downloader.manager.DownloadHarness.ServedFile
import download.Downloader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowProcess
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadServiceTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh harness, server
     * and recorded lists.
     */
    private val h = DownloadHarness()
    /**
     * A getter, so each use reads the shadow of the current NotificationManager with the
     * notifications posted so far.
     */
    private val notifications get() = shadowOf(h.context.getSystemService(NotificationManager::class.java))

    @Before
    fun setUp() {
        // Binds the service, connects the client and settles the list before each test body runs.
        h.start()
    }

    @After
    fun tearDown() = h.stop()

    /**
     * The served name is the path's last segment plus the content type's subtype, so "/media/get"
     * as video/mp4 is offered as get.mp4 and "/a" as image/jpeg as a.jpeg. The body is returned
     * for comparing with the saved file.
     */
    private fun serve(path: String, size: Int = 3000, type: String = "video/mp4", slow: Boolean = false): ByteArray {
        // Bytes depend on index and path length, so paths of different length get different
        // bodies: for "/a" (length 2) the first bytes are 2, 9, 16.
        val body = ByteArray(size) { (it * 7 + path.length).toByte() }
        h.files[path] = ServedFile(body, type, "attachment; filename=\"${path.substringAfterLast('/')}.${type.substringAfter('/')}\"")
        // Slow paths come 1 KB per 150 ms, so 12000 bytes take 12 steps, about 1.8 s, leaving time
        // to observe DOWNLOADING and to pause.
        if (slow) h.slow.add(path)
        return body
    }

    /**
     * Starts a download of path as the app does (code 3) and waits for the status; after a
     * completion, also for the list reload that it starts (a download started meanwhile would miss
     * its events until the next reload).
     */
    private fun download(path: String, until: DownloadStatus = COMPLETED, named: Boolean = false): Int {
        // A download given a file name starts at once; without one the server is asked for it first.
        val file = if (named) File(h.downloadFolder, path.substring(1) + ".mp4").absolutePath else ""
        // Only pushes after this point count, so an earlier completion of the same path cannot
        // satisfy the wait.
        val from = h.pushes.size
        h.client.dispatch(DownloadDataCommand(h.data(path, file)))
        h.awaitStatus(path, until, from)
        // The completion starts a list reload; settling lets it finish before the next download is
        // started.
        if (until == COMPLETED) h.settle()
        // The id is taken from the latest push for the path, which is the one just awaited.
        return h.id(path)
    }

    /**
     * Unlike awaitStatus, this needs the latest push to have the status, so a status passed
     * through earlier does not count.
     */
    private fun awaitLast(path: String, status: DownloadStatus) = h.await { h.last(path).status == status }

    /**
     * Reads the path from the latest push, which after a rename or a second download may differ
     * from earlier ones.
     */
    private fun file(path: String) = File(h.last(path).downloadFile)

    @Test
    fun startsADownloadNamedByTheServerIntoTheAppFolder() {
        // 5000 bytes at 1 KB per 150 ms take five steps, about 0.75 s, so DOWNLOADING is pushed
        // before COMPLETED.
        val body = serve("/media/get", 5000, slow = true)
        h.client.dispatch(DownloadDataCommand(h.data("/media/get", group = "Trip")))
        h.awaitStatus("/media/get", COMPLETED)
        val first = file("/media/get")

        // The group title becomes a folder under the app folder inside Downloads, and the name
        // comes from the server's Content-Disposition.
        assertEquals(File(File(File(h.downloadFolder, "Video Downloader"), "Trip"), "get.mp4"), first)
        assertEquals(body.toList(), first.readBytes().toList())
        // Each push shows the download's state when it arrives: the states follow in order.
        val states = h.statuses("/media/get")
        // Other statuses may appear in between; only these three must all be present and in this
        // order.
        assertEquals(listOf(ADDED, DOWNLOADING, COMPLETED), states.filter { it in setOf(ADDED, DOWNLOADING, COMPLETED) })
        // Equal to its sorted form means the pushed statuses never go back in the enum's
        // declaration order.
        assertEquals(states.sorted(), states)
        // Announced once it has its id, as the HLS one: the list keeps its rows by id.
        assertEquals(setOf(h.id("/media/get")), h.pushes.filter { it.downloadUid == "/media/get" }.map { it.downloadId }.toSet())
        // A second download of the same name gets a free one.
        val from = h.pushes.size
        h.client.dispatch(DownloadDataCommand(h.data("/media/get", group = "Trip")))
        h.awaitStatus("/media/get", COMPLETED, from)
        // The first file still exists, so the second gets " (1)" before the extension.
        assertEquals(File(first.parentFile, "get (1).mp4"), file("/media/get"))
        // A name without extension takes the server's, in its folder even when that has the same name.
        serve("/clip")
        // The given name "clip" has no extension, and its parent folder is also named clip.
        h.client.dispatch(DownloadDataCommand(h.data("/clip", File(h.downloadFolder, "clip/clip").path)))
        h.awaitStatus("/clip", COMPLETED)
        assertEquals(File(h.downloadFolder, "clip/clip.mp4"), file("/clip"))
    }

    /**
     * Turns on completion notifications the way the settings screen does, then waits for the saved
     * config file before settling.
     */
    private fun enableCompletionNotifications() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(h.context)
        preferences.edit().putBoolean(h.context.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.pref_key_download_notification_completion), true).commit()
        DownloadConfigStore.syncConfig(h.context, h.client, preferences)
        // The config file in filesDir is awaited so the test does not go on before the settings
        // were written.
        h.await { File(h.context.filesDir, "download_config.json").exists() }
        h.settle()
    }

    @Test
    fun startsAnHlsStreamThroughTheHlsDownloader() {
        // A ringtone picked in the settings: the completion goes to a channel that has it.
        val tone = "content://media/internal/audio/media/9"
        PreferenceManager.getDefaultSharedPreferences(h.context).edit().putString(h.context.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.pref_key_ringtone_download_complete), tone).commit()
        // Called after the ringtone preference is written, so the completion channel is made with
        // that sound.
        com.code.app.MainApplication.onRingtoneChanged(h.context)
        enableCompletionNotifications()
        // A playlist of two segments whose bodies are "s0" and "s1".
        h.files["/hls/index.m3u8"] = ServedFile("#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\ns0.ts\n#EXTINF:4.0,\ns1.ts\n#EXT-X-ENDLIST".toByteArray(), "application/vnd.apple.mpegurl")
        h.files["/hls/s0.ts"] = ServedFile("s0".toByteArray(), "video/mp2t")
        h.files["/hls/s1.ts"] = ServedFile("s1".toByteArray(), "video/mp2t")
        // An absolute file name is given, so no name lookup is made first.
        h.client.dispatch(DownloadDataCommand(h.data("/hls/index.m3u8", File(h.downloadFolder, "stream.mp4").absolutePath)))
        h.awaitStatus("/hls/index.m3u8", COMPLETED)
        // The segments are joined in playlist order into the named file.
        assertEquals("s0s1", File(h.downloadFolder, "stream.mp4").readText())
        // Announced once it has its id: the list keeps its rows by id.
        assertEquals(setOf(h.id("/hls/index.m3u8")), h.pushes.filter { it.downloadUid == "/hls/index.m3u8" }.map { it.downloadId }.toSet())
        // The completion notification is posted under the download's id.
        h.await { notifications.getNotification(h.id("/hls/index.m3u8")) != null }
        // The channel of that notification must carry the ringtone URI that was picked.
        assertEquals(tone, h.context.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(notifications.getNotification(h.id("/hls/index.m3u8")).channelId)?.sound?.toString())
        assertEquals(COMPLETED, h.last("/hls/index.m3u8").status)
    }

    @Test
    fun failsAStartWithoutUrlOrWhoseServerDoesNotAnswer() {
        // An empty URL must fail without a request; "/missing" is not in files, so the server
        // answers 404.
        h.client.dispatch(DownloadDataCommand(h.data("/none").apply { downloadUrl = "" }))
        h.client.dispatch(DownloadDataCommand(h.data("/missing")))
        h.awaitStatus("/none", DownloadStatus.ERROR)
        h.awaitStatus("/missing", DownloadStatus.ERROR)
        // The server is asked for the name once, and nothing is downloaded.
        assertEquals(listOf("/missing"), h.requests.map { it.path })
        // Failed starts leave no row in the list.
        assertEquals(emptyList<DownloadUpdate>(), h.page())
    }

    @Test
    fun resumesAnUnfinishedDownloadAfterTheServiceRestarts() {
        // 20000 bytes in 1 KB steps take about 3 s, so the restart lands mid-download.
        val body = serve("/u", 20000, slow = true)
        download("/u", DOWNLOADING)
        h.restart()
        awaitLast("/u", COMPLETED)
        assertEquals(body.toList(), file("/u").readBytes().toList())
        // The server answers a Range request with 206 from the given offset. The header on the
        // last request shows the download continued from the bytes it already had.
        assertTrue(h.requests.last { it.path == "/u" }.getHeader("Range") != null)
    }

    @Test
    fun listsPagesFilteredAndSortedWithOneDownloadAndTheSummary() {
        serve("/a", type = "image/jpeg")
        serve("/b")
        val a = download("/a")
        download("/b")

        // One page request at a time, as the list asks for them.
        listOf(
            DownloadListPageCommand(0, SortOrder.TITLE_DESC, DownloadStatus.UNKNOWN, -1),
            DownloadListPageCommand(0, SortOrder.TITLE_ASC, DownloadStatus.UNKNOWN, 1),
            DownloadListPageCommand(0, SortOrder.TITLE_ASC, PAUSED, -1),
        ).forEachIndexed { i, page ->
            h.client.dispatch(page)
            // Each page is awaited before the next is sent, so batches[i] is the reply to the i-th
            // command.
            h.await { h.batches.size == i + 1 }
        }
        // A summary is expected after this command, counting both downloads.
        h.client.dispatch(ClearAllCommand())
        h.await { h.summaries.isNotEmpty() }
        assertEquals(listOf("b.mp4", "a.jpeg"), h.batches[0].map { it.downloadTitle })
        // With 1 as the last argument only the first title in ascending order comes back.
        assertEquals(listOf("a.jpeg"), h.batches[1].map { it.downloadTitle })
        // Both downloads are completed, so the PAUSED filter gives an empty page.
        assertEquals(emptyList<String>(), h.batches[2].map { it.downloadTitle })
        assertEquals(2, h.summaries.last().total)
        // Two served files of the default 3000 bytes: 3000 + 3000 = 6000.
        assertEquals(6000L, h.summaries.last().downloadSize)

        // Code 5 with a download's id as arg1 is answered with code 5 and that download under
        // "download_item".
        val replies = h.send(5, a)
        h.await { replies.isNotEmpty() }
        val reply = replies.single { it.first == 5 }
        assertEquals("a.jpeg", reply.second!!.getParcelable<DownloadUpdate>("download_item")!!.downloadTitle)
    }

    @Test
    fun pausesAndResumesOneTheSelectedAndAll() {
        // Two bodies of 12000 bytes, each about 1.8 s to send, long enough to pause and resume
        // them more than once.
        val bodies = listOf("/p1", "/p2").map { serve(it, 12000, slow = true) }
        val p1 = download("/p1", DOWNLOADING)
        val p2 = download("/p2", DOWNLOADING)

        h.client.dispatch(ItemPauseCommand(p1))
        awaitLast("/p1", PAUSED)
        h.client.dispatch(ItemResumeCommand(p1))
        awaitLast("/p1", DOWNLOADING)
        h.client.dispatch(PauseIdsCommand(listOf(p1, p2)))
        h.await { h.last("/p1").status == PAUSED && h.last("/p2").status == PAUSED }
        h.client.dispatch(ResumeIdsCommand(listOf(p1, p2)))
        h.await { h.last("/p1").status == DOWNLOADING && h.last("/p2").status == DOWNLOADING }
        // Goes to the receiver the notification buttons use, not through the client.
        h.broadcast("download_action_pause_all")
        h.await { h.last("/p1").status == PAUSED && h.last("/p2").status == PAUSED }
        h.broadcast("download_action_resume_all")
        h.await { h.last("/p1").status == COMPLETED && h.last("/p2").status == COMPLETED }

        assertEquals(bodies[0].toList(), file("/p1").readBytes().toList())
        assertEquals(bodies[1].toList(), file("/p2").readBytes().toList())
        // A resumed transfer asks for the rest with a Range header.
        assertTrue(h.requests.any { it.getHeader("Range") != null })
    }

    @Test
    fun retriesAFailedDownloadFromItsNotificationTheSelectedAndAll() {
        val failing = listOf("/r1", "/r2", "/r3")
        // Nothing is served yet, so each named download gets 404 and ends in ERROR without a name
        // lookup.
        val ids = failing.map { download(it, DownloadStatus.ERROR, named = true) }
        // Three automatic attempts each before the download fails with a notification.
        h.await { ids.all { notifications.getNotification(it) != null } }
        // Three downloads times three attempts, with no name request for named files: 3 × 3 = 9
        // requests.
        assertEquals(9, h.requests.size)
        // Served only after the failures, so each retry below can succeed.
        failing.forEach { serve(it, slow = true) }

        // The failure notification has exactly one action, and sending its PendingIntent starts
        // the retry.
        val retry = notifications.getNotification(ids[0]).actions.single()
        assertEquals("Retry", retry.title)
        retry.actionIntent.send()
        awaitLast("/r1", COMPLETED)
        // The failure notification is cancelled once the retry completes.
        assertNull(notifications.getNotification(ids[0]))

        h.client.dispatch(RetryIdsCommand(listOf(ids[1])))
        awaitLast("/r2", COMPLETED)
        // The list is settled so the next command acts on a reloaded list.
        h.settle()
        // Code 16 with no arguments over a separate connection; "/r3" is the one still failed and
        // is expected to complete.
        h.send(16)
        awaitLast("/r3", COMPLETED)
    }

    @Test
    fun removesAndDeletesOneTheSelectedAndAll() {
        val paths = listOf("/d1", "/d2", "/d3", "/d4", "/d5")
        // Each download waits for its completion before the next starts, so the five ids come in
        // order.
        val ids = paths.map { serve(it); download(it) }
        val files = paths.map { file(it) }

        h.client.dispatch(ItemRemoveCommand(ids[0]))
        h.client.dispatch(ItemDeleteCommand(ids[1]))
        h.client.dispatch(RemoveIdsCommand(listOf(ids[2])))
        h.client.dispatch(DeleteIdsCommand(listOf(ids[3])))
        // Removed ones keep their file, deleted ones lose it.
        h.await { (0..3).all { h.pushes.any { p -> p.downloadUid == paths[it] && p.status == if (it % 2 == 0) DownloadStatus.REMOVED else DownloadStatus.DELETED } } }
        // Index 4 was left alone, so its file must still exist.
        h.await { listOf(true, false, true, false, true) == files.map { it.exists() } }

        h.settle()
        // After code 6 the last file is expected to be gone and the list empty.
        h.send(6)
        h.await { !files[4].exists() }
        // page is called inside the wait because the list reloads after the change and an earlier
        // page may still show rows.
        h.await { h.page().isEmpty() }
    }

    @Test
    fun cancelsAllFromTheStopActionThenRemovesAll() {
        // 20000 bytes each, slow, so both are still transferring when the stop action arrives.
        listOf("/c1", "/c2").forEach { serve(it, 20000, slow = true); download(it, DOWNLOADING) }
        h.broadcast("download_action_stop_all")
        h.await { listOf("/c1", "/c2").all { h.last(it).status == DownloadStatus.CANCELLED } }
        h.client.dispatch(RemoveAllCommand())
        h.await { listOf("/c1", "/c2").all { h.last(it).status == DownloadStatus.REMOVED } }
        // Removing keeps the file, even for a download that was cancelled part way.
        assertTrue(file("/c1").exists())
    }

    @Test
    fun renamesACompletedFileAndRescansBothPaths() {
        serve("/n")
        val id = download("/n")
        val old = file("/n")
        val target = File(old.parentFile, "holiday.mp4")

        // The new name is an absolute path in the same folder.
        h.client.dispatch(RenameDownloadCommand(id, target.absolutePath))
        h.await { h.renames.isNotEmpty() }

        // The change event pairs the download before and after the rename.
        assertEquals(old.absolutePath, h.renames[0].first.downloadFile)
        assertEquals(target.absolutePath, h.renames[0].second.downloadFile)
        assertTrue(target.exists())
        assertFalse(old.exists())
        // Both paths go to the media scanner: the old one to drop it and the new one to add it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(listOf(old.absolutePath, target.absolutePath)))
    }

    @Test
    fun appliesAndSavesTheDownloadSettings() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(h.context)
        // The preference is stored as a string, "1".
        preferences.edit().putString(h.context.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.pref_key_download_threads), "1").commit()
        DownloadConfigStore.syncConfig(h.context, h.client, preferences)
        val config = File(h.context.filesDir, "download_config.json")
        // The saved JSON must show the limit before the downloads below start.
        h.await { config.exists() && config.readText().contains("\"maxConcurrentDownloads\":1") }
        h.idle()

        // One download at a time: the second waits until the first is done.
        listOf("/s1", "/s2").forEach { serve(it, 12000, slow = true) }
        download("/s1", DOWNLOADING, named = true)
        // With one allowed at a time, the second waits in QUEUED while the first is still
        // transferring.
        download("/s2", QUEUED, named = true)
        // Named files skip the name lookup, so no request for "/s2" shows it has not started.
        assertTrue(h.requests.none { it.path == "/s2" })
        awaitLast("/s2", COMPLETED)
        // "/s2" starts only after "/s1" has completed, by their order in the pushes.
        assertTrue(h.pushes.indexOfFirst { it.downloadUid == "/s2" && it.status == DOWNLOADING } >
            h.pushes.indexOfFirst { it.downloadUid == "/s1" && it.status == COMPLETED })
    }

    @Test
    fun stopsWhenIdleOnceTheClientLeaves() {
        serve("/i")
        download("/i")
        // With its client gone and no download active, the service is expected to stop itself and
        // kill its process.
        h.client.destroy()
        h.idle()
        h.await { shadowOf(h.controller.get()).isStoppedBySelf }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun notifiesTheSummaryWhileActiveWithItsButtonsThenTheCompletion() {
        enableCompletionNotifications()
        // The process runs in the background, so the service moves to the foreground while active.
        shadowOf(h.context.getSystemService(ActivityManager::class.java)).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            // Only this process is listed, at service importance rather than foreground, which
            // moves the service to the foreground while a download runs.
            pid = Process.myPid()
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
        }))

        serve("/o", 12000, slow = true)
        val id = download("/o", DOWNLOADING)
        // The summary notification is looked up by a fixed id, the same one the service went to
        // the foreground with.
        val summary = notifications.getNotification(3495)
        assertEquals(listOf("Pause all", "Resume all"), summary.actions.map { it.title.toString() })
        assertEquals(3495, shadowOf(h.controller.get()).lastForegroundNotificationId)

        // The first action is "Pause all" and the second "Resume all", as checked above.
        summary.actions[0].actionIntent.send()
        awaitLast("/o", PAUSED)
        summary.actions[1].actionIntent.send()
        awaitLast("/o", COMPLETED)
        h.await { notifications.getNotification(id) != null }
        assertEquals("download_complete", notifications.getNotification(id).channelId)
        // With nothing active after the completion, the service leaves the foreground.
        h.await { shadowOf(h.controller.get()).isForegroundStopped }
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file("/o").absolutePath))
    }

    @Test
    fun clientSendsCommandsGivenBeforeTheConnectionAndRoutesTheFileInfo() {
        serve("/f", 4000)
        // A second client whose commands are given before it connects; reconnect below must
        // deliver them in order.
        val client = Downloader(h.context)
        var info: FileInfo? = null
        var summaries = 0
        client.getFileInfo { info = it }
        client.fetchSummary { summaries++ }
        // Asks only for the file's details; the reply goes to the getFileInfo callback with the
        // given uid.
        client.dispatch(StartDownloadCommand(h.url("/f"), "uid-f"))
        client.dispatch(ClearAllCommand())
        client.reconnect()
        // Exactly one summary: the command queued before the connection is sent once.
        h.await { info != null && summaries == 1 }
        // Name from Content-Disposition, size from the 4000-byte body, and type from Content-Type.
        assertEquals("f.mp4", info!!.fileName)
        assertEquals(4000L, info!!.fileSize)
        assertEquals("video/mp4", info!!.mimeType)
        assertEquals("uid-f", info!!.fileUid)
        assertNotNull(info)
    }
}
