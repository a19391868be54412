/*
 * Runs the HLS downloader end to end against HlsTestServer, a local server whose files, failure
 * counts, gated paths and request log the tests set and read. Each test builds its own HlsFetch
 * with three download slots and records its listener calls in Events. The work runs on coroutines
 * and on the main looper, so the tests wait by polling. Downloads are written to a granted
 * Download folder. Rows are read through downloadDao, and flush lets the batched saves reach them
 * first.
 */
package app.downloader.hls

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.media.MediaFormat
import android.net.Uri
import android.os.Environment
import android.os.Looper
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import dalraria.ExternalStorageDocuments
import dalraria.StorageManager2
import errors.PlaylistException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class HlsFetchTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = HlsTestServer()
    private val events = Events()
    private lateinit var fetch: HlsFetch
    private val downloads = File(Environment.getExternalStorageDirectory(), "Download")

    @Before
    fun setUp() {
        server.start()
        // Downloads go to a folder the user granted, as on a device.
        ExternalStorageDocuments.install()
        downloads.mkdirs()
        context.contentResolver.takePersistableUriPermission(ExternalStorageDocuments.tree("Download"),
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        StorageManager2.getHandler(context).initWith(context, Environment.getExternalStorageDirectory().absolutePath)
    }

    @After
    fun tearDown() {
        // Opening the gate releases any request still held, before the scope is cancelled and the
        // server is stopped.
        server.gate.countDown()
        fetch.scope.cancel()
        server.stop()
    }

    /** A new HlsFetch, started as TotalDownloadManager.getHlsDownloader starts the shared one. */
    private fun start(): HlsFetch {
        // The constructor is not public, so it is made accessible; each test then gets its own
        // instance rather than sharing state.
        fetch = HlsFetch::class.java.getDeclaredConstructor().run { isAccessible = true; newInstance() }
        fetch.init(context)
        fetch.maxConcurrentDownloads = 3
        fetch.startQueued()
        fetch.listeners.add(events)
        // Waits until the startup work launched in the scope has ended, so each test begins from a
        // settled state.
        awaitIdle()
        return fetch
    }

    private fun await(condition: () -> Boolean) {
        // Each pass moves looper time on by 20 ms and also sleeps 20 ms of real time, because part
        // of the work runs on other threads; the loop fails after 15 s of real time.
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** Waits until every coroutine HlsFetch launched has ended. */
    private fun awaitIdle() = await { fetch.scope.coroutineContext.job.children.none() }

    /** Lets the batched saves (300 ms on the main looper) run, then waits for their writes. */
    private fun flush() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        awaitIdle()
    }

    /**
     * Reads every row off the main thread and keys the rows by uid.
     */
    private fun rows() = runBlocking(Dispatchers.IO) { fetch.downloadDao.getAll() }.associateBy { it.uid }

    private fun mediaPlaylist(path: String, vararg segments: String) = server.text(path,
        "#EXTM3U\n#EXT-X-TARGETDURATION:4\n" + segments.joinToString("") { "#EXTINF:4.0,\n$it\n" } + "#EXT-X-ENDLIST")

    /**
     * With the default id 0, the fetch assigns an id, which is read back from the update. A
     * bandwidth of -1 asks for no particular variant, so the highest one is taken.
     */
    private fun submit(path: String, name: String, id: Int = 0, bandwidth: Long = -1): DownloadUpdate {
        val update = DownloadUpdate().apply {
            downloadId = id
            downloadUrl = server.url + path
            downloadFile = File(downloads, name).absolutePath
            downloadTitle = name
            status = DownloadStatus.ADDED
            this.bandwidth = bandwidth
        }
        val result = CountDownLatch(1)
        // The callback gets null on success; any error fails the assert.
        fetch.enqueue(update) { error -> assertNull(error); result.countDown() }
        // enqueue answers asynchronously, so the latch is awaited while the looper keeps running.
        await { result.count == 0L }
        return update
    }

    private fun awaitCompleted(vararg updates: DownloadUpdate) =
        await { updates.all { it.downloadId in events.completed } }

    @Test
    fun opensTheDatabaseMigratesOldStoresAndResumesActiveDownloads() {
        // Segment s0 holds the text s0 and s1 holds s1, so the joined file reads s0s1.
        for (i in 0..1) server.files["/a/s$i.ts"] = "s$i".toByteArray()
        mediaPlaylist("/a/index.m3u8", "s0.ts", "s1.ts")
        // A version 6 database with a completed row, and the old JSON store with an active one.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("hls-downloads.db").apply { parentFile!!.mkdirs() }, null).use { db ->
            db.execSQL("CREATE TABLE HLSDownload (uid INTEGER NOT NULL PRIMARY KEY, downloadUrl TEXT NOT NULL, " +
                "downloadOriginalUrl TEXT NOT NULL, downloadTitle TEXT NOT NULL, downloadFile TEXT NOT NULL, downloadThumb TEXT, " +
                "downloadGroupUid TEXT, downloadGroupTitle TEXT, downloadMimeType TEXT, isImage INTEGER NOT NULL, " +
                "isVideo INTEGER NOT NULL, createdAt INTEGER NOT NULL, metadata TEXT, downloadedBytes INTEGER NOT NULL, " +
                "totalSize INTEGER NOT NULL, status TEXT NOT NULL, totalSegments INTEGER NOT NULL, downloadedSegments INTEGER NOT NULL, " +
                "downloadedSegmentsFilePos INTEGER NOT NULL, regionLength INTEGER, regionStart INTEGER, regionEnd INTEGER, " +
                "fileUri TEXT, bandwidth INTEGER, mediaUrl TEXT, type INTEGER DEFAULT 0 NOT NULL, downloadParentId INTEGER DEFAULT 0 NOT NULL)")
            // Row 8 is COMPLETED with 1 of 2 segments done; the asserts expect it to stay
            // untouched, with no request under /b/.
            db.execSQL("INSERT INTO HLSDownload VALUES (8, ?, '', 'b.mp4', ?, NULL, NULL, NULL, 'video/mp4', 0, 1, 0, NULL, 5, 5, " +
                "'COMPLETED', 2, 1, 5, NULL, NULL, NULL, NULL, NULL, NULL, 0, 0)", arrayOf("${server.url}/b/index.m3u8", "/x/b.mp4"))
            // Setting version 6 on this hand-made schema makes opening the database run the
            // upgrade from that version.
            db.version = 6
        }
        // The JSON store holds download 7 as DOWNLOADING; after start, the file must be gone and
        // download 7 must run to completion.
        File(context.filesDir, "hls_downloads.json").writeText("""[{"downloadId":7,"downloadUrl":"${server.url}/a/index.m3u8",
            "downloadFile":"${File(downloads, "a.mp4")}","downloadTitle":"a.mp4","status":"DOWNLOADING",
            "downloadFileUri":{"uriString":"file:///old"}}]""")

        start()
        await { 7 in events.completed }

        assertFalse(File(context.filesDir, "hls_downloads.json").exists())
        assertEquals("s0s1", File(downloads, "a.mp4").readText())
        assertTrue(server.requests.none { it.startsWith("/b/") })
        val listed = ArrayList<DownloadUpdate>()
        fetch.mapDownloads { listed.addAll(it) }
        assertEquals(setOf(7, 8), listed.map { it.downloadId }.toSet())
        assertTrue(listed.all { it.status == DownloadStatus.COMPLETED })
        // For existing rows, the upgrade sets mediaDownloadedSegments to -1.
        assertEquals(-1, rows().getValue(8).mediaDownloadedSegments)
    }

    @Test
    fun runsAtMostThreeDownloadsAndStartsQueuedOnesInFreedSlots() {
        start()
        // A new latch makes the server hold every gated segment request until the test opens it.
        server.gate = CountDownLatch(1)
        val updates = (1..4).map { i ->
            server.files["/q$i/s.ts"] = "q$i".toByteArray()
            server.gated.add("/q$i/s.ts")
            mediaPlaylist("/q$i/index.m3u8", "s.ts")
            submit("/q$i/index.m3u8", "q$i.mp4")
        }
        // Three segment requests arrive and are held, which fills all three slots, so the fourth
        // download has to wait.
        await { server.requests.count { it.endsWith("s.ts") } == 3 }
        assertEquals(3, fetch.countActive())
        // The entity stores the status as the enum's name.
        assertEquals(DownloadStatus.QUEUED.name, fetch.entities.single { it.uid == updates[3].downloadId }.status)

        server.gate.countDown()
        awaitCompleted(*updates.toTypedArray())
        assertEquals(4, updates.map { it.downloadId }.toSet().size)
        // The fourth download starts only when a slot frees, and it still writes its own data.
        assertEquals("q4", File(downloads, "q4.mp4").readText())
    }

    @Test
    fun picksThePreferredVariantElseTheHighest() {
        server.text("/m/master.m3u8", """
            #EXTM3U
            #EXT-X-STREAM-INF:RESOLUTION=640x360,BANDWIDTH=800000
            low/index.m3u8
            #EXT-X-STREAM-INF:RESOLUTION=1280x720,BANDWIDTH=1600000
            high/index.m3u8""")
        for (variant in listOf("low", "high")) {
            server.files["/m/$variant/s.ts"] = variant.toByteArray()
            mediaPlaylist("/m/$variant/index.m3u8", "/m/$variant/s.ts") // segments from the host root
        }
        start()
        // 800000 equals the low variant's BANDWIDTH exactly; best.mp4 passes -1 and gets the
        // 1600000 variant.
        val preferred = submit("/m/master.m3u8", "preferred.mp4", bandwidth = 800000)
        val best = submit("/m/master.m3u8", "best.mp4")
        awaitCompleted(preferred, best)
        assertEquals("low", File(downloads, "preferred.mp4").readText())
        assertEquals("high", File(downloads, "best.mp4").readText())
    }

    @Test
    fun probesAPlaylistForItsVariantsWithoutDownloading() {
        server.text("/p/master.m3u8", """
            #EXTM3U
            #EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="aud",NAME="English",URI="audio.m3u8"
            #EXT-X-STREAM-INF:BANDWIDTH=500000,RESOLUTION=426x240
            low.m3u8
            #EXT-X-STREAM-INF:BANDWIDTH=900000,AVERAGE-BANDWIDTH=500000,RESOLUTION=854x480,AUDIO="aud"
            /other/mid.m3u8""")
        start()
        var info: com.code.app.downloader.model.FileInfo? = null
        // Used only to run FetchPlaylist on the master URL; the callback gives back the parsed
        // FileInfo.
        val probe = PlaylistDownload(context, -1, "", -1L, -1L, -1L, null, null, fetch.scope)
        probe.FetchPlaylist("", java.net.URL(server.url + "/p/master.m3u8"), false) { fileInfo, _ -> info = fileInfo }.execute()
        await { info != null }
        assertTrue(info!!.isMasterFile)
        // The children come back with the highest bandwidth first, the reverse of their order in
        // the playlist.
        assertEquals(listOf(900000L, 500000L), info!!.children!!.map { it.bandwidth })
        // The 900000 variant names the audio group aud, so its mediaUrl is that rendition's URI,
        // resolved against the master's folder.
        assertEquals("${server.url}/p/audio.m3u8", info!!.children!![0].mediaUrl)
        // BANDWIDTH is not read from AVERAGE-BANDWIDTH, and a path from "/" starts at the host.
        assertEquals("${server.url}/other/mid.m3u8", info!!.children!![0].url)
        assertEquals("854x480", info!!.children!![0].resolution)
        // Only the master is requested, so probing fetches no variant playlist and no segment.
        assertEquals(listOf("/p/master.m3u8"), server.requests)
    }

    @Test
    fun downloadsSegmentsThreeAtATimeWithMapRangesAndRetriesJoinedInOrder() {
        // Bytes 0 to 3 of main.mp4 are INIT, bytes 4 to 9 are aaaaaa, and bytes 10 to 14 are
        // bbbbb.
        server.files["/v/main.mp4"] = "INITaaaaaabbbbb".toByteArray()
        server.files["/v/s3.ts"] = "cc".toByteArray()
        server.files["/v/s4.ts"] = "dd".toByteArray()
        // s3.ts fails twice before it is served, so it is requested three times.
        server.failures["/v/s3.ts"] = 2
        server.overlap = 3
        // The map takes the range 4@0, which is INIT; 6@4 takes aaaaaa; a BYTERANGE with no
        // offset, here 5, starts where the previous range of the same file ended, at 10, which
        // gives bbbbb.
        server.text("/v/index.m3u8", """
            #EXTM3U
            #EXT-X-TARGETDURATION:4
            #EXT-X-MAP:URI="main.mp4",BYTERANGE="4@0"
            #EXTINF:4.0,
            s3.ts
            #EXTINF:4.0,
            #EXT-X-BYTERANGE:6@4
            main.mp4
            #EXTINF:4.0,
            #EXT-X-BYTERANGE:5
            main.mp4
            #EXTINF:4.0,
            s4.ts
            #EXT-X-ENDLIST""")
        start()
        val update = submit("/v/index.m3u8", "v.mp4")
        awaitCompleted(update)

        // The init section comes first, then each segment in playlist order, however the parallel
        // fetches finish: INIT, cc, aaaaaa, bbbbb, dd, 19 bytes in all.
        assertEquals("INITccaaaaaabbbbbdd", File(downloads, "v.mp4").readText())
        assertEquals(3, server.maxInFlight.get())
        assertEquals(3, server.requests.count { it == "/v/s3.ts" })
        // Receivers read (progress, downloadedBytes, totalBytes, speed, eta).
        val last = events.progress.last()
        // The last report shows progress 1 at 19 of 19 bytes, with speed and eta both 0.
        assertEquals(listOf(1f, 19L, 19L, 0L, 0L), last.drop(1))
        assertTrue(events.progress.all { (it[2] as Long) <= (it[3] as Long) })
        // Rows are saved in batches, so the row is read only after flush.
        flush()
        val row = rows().getValue(update.downloadId)
        assertEquals(listOf(4, 5, 19L, DownloadStatus.COMPLETED.name),
            listOf(row.downloadedSegments, row.totalSegments, row.downloadedSegmentsFilePos, row.status))
    }

    @Test
    fun pausedDownloadResumesFromItsSavedPosition() {
        // Five segments of two bytes each, 00 to 44.
        for (i in 0..4) server.files["/r/s$i.ts"] = "$i$i".toByteArray()
        // s3 and s4 are held, so only s0 to s2 can finish before the pause.
        server.gated.addAll(listOf("/r/s3.ts", "/r/s4.ts"))
        server.gate = CountDownLatch(1)
        mediaPlaylist("/r/index.m3u8", "s0.ts", "s1.ts", "s2.ts", "s3.ts", "s4.ts")
        start()
        val update = submit("/r/index.m3u8", "r.mp4")
        await { server.requests.contains("/r/s4.ts") }
        // Cancelling the running task pauses the download rather than removing it.
        fetch.tasks.single().cancel()
        await { update.downloadId in events.paused }
        val saved = rows().getValue(update.downloadId)
        // The saved position is 6 bytes, s0 to s2 at two bytes each, and downloadedSegments is
        // stored as 2.
        assertEquals(listOf(2, 6L, DownloadStatus.PAUSED.name), listOf(saved.downloadedSegments, saved.downloadedSegmentsFilePos, saved.status))

        server.gate.countDown()
        fetch.enqueueById(update.downloadId)
        awaitCompleted(update)
        assertEquals("0011223344", File(downloads, "r.mp4").readText())
        // s0 was fetched only once, so resuming continued from the saved position instead of
        // starting over.
        assertEquals(1, server.requests.count { it == "/r/s0.ts" })
    }

    @Test
    fun playlistThatCannotBeFetchedFailsAfterThreeTries() {
        start()
        val update = submit("/missing/index.m3u8", "missing.mp4")
        await { events.errors.containsKey(update.downloadId) }
        // The server's 404 comes back as a PlaylistException that carries that code.
        assertEquals(404, (events.errors.getValue(update.downloadId) as PlaylistException).code)
        // Three tries reach the server and nothing else does.
        assertEquals(3, server.requests.size)
        flush()
        // The ERROR status reaches the row only after the batched save.
        assertEquals(DownloadStatus.ERROR.name, rows().getValue(update.downloadId).status)
    }

    @Test
    fun videoAndAudioRenditionsAreDownloadedApartAndMuxed() {
        server.text("/av/master.m3u8", """
            #EXTM3U
            #EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="aud",NAME="English",DEFAULT=YES,URI="audio/index.m3u8"
            #EXT-X-STREAM-INF:BANDWIDTH=800000,AUDIO="aud"
            video/index.m3u8""")
        server.files["/av/video/s.ts"] = "VV".toByteArray()
        server.files["/av/audio/s.aac"] = "AAA".toByteArray()
        mediaPlaylist("/av/video/index.m3u8", "s.ts")
        mediaPlaylist("/av/audio/index.m3u8", "s.aac")
        // The platform extractor reads the parts (MediaMuxer and MediaExtractor run on Robolectric's shadows).
        val parts = PlaylistDownload.getDownloadFile(context, 41)
        // The parts' paths depend on the download id, so id 41 is fixed and the shadow extractor
        // can be told each part's track before the download starts. Muxing copies the samples,
        // which gives VV and then AAA.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("$parts/41_tmp_video.mp4"),
            MediaFormat.createVideoFormat("video/avc", 16, 16), "VV".toByteArray())
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("$parts/41_tmp_audio.m4a"),
            MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), "AAA".toByteArray())
        start()
        val update = submit("/av/master.m3u8", "av.mp4", id = 41)
        awaitCompleted(update)

        assertEquals("VVAAA", File(downloads, "av.mp4").readText())
        assertTrue(41 in events.processing)
        // The parts folder is deleted once muxing ends.
        assertFalse(parts.exists())
        awaitIdle()
        // mediaDownloadedBytes counts the 3 bytes of the audio rendition.
        assertEquals(3L, rows().getValue(41).mediaDownloadedBytes)
    }

    @Test
    fun removeKeepsTheFileAndDeleteRemovesItOnce() {
        for (name in listOf("keep", "gone")) {
            server.files["/$name/s.ts"] = name.toByteArray()
            mediaPlaylist("/$name/index.m3u8", "s.ts")
        }
        start()
        val keep = submit("/keep/index.m3u8", "keep.mp4")
        val gone = submit("/gone/index.m3u8", "gone.mp4")
        awaitCompleted(keep, gone)
        // A parts folder is created for keep so the test can see remove delete it.
        PlaylistDownload.getDownloadFile(context, keep.downloadId).mkdirs()

        // remove keeps the output file but drops the parts folder and the row; deleteDownload also
        // deletes the output file.
        runBlocking { fetch.remove(keep.downloadId).join() }
        runBlocking { fetch.deleteDownload(gone.downloadId) }
        awaitIdle()

        assertTrue(File(downloads, "keep.mp4").exists())
        assertFalse(PlaylistDownload.getDownloadFile(context, keep.downloadId).exists())
        assertFalse(File(downloads, "gone.mp4").exists())
        assertTrue(rows().isEmpty() && fetch.entities.isEmpty())
        // Each id is reported once: remove gives only removed, and deleteDownload gives deleted
        // and then removed.
        assertEquals(listOf("removed ${keep.downloadId}", "deleted ${gone.downloadId}", "removed ${gone.downloadId}"), events.removals)
    }

    @Test
    fun renamedFileIsSavedWithTheNextBatch() {
        server.files["/n/s.ts"] = "n".toByteArray()
        mediaPlaylist("/n/index.m3u8", "s.ts")
        start()
        val update = submit("/n/index.m3u8", "n.mp4")
        awaitCompleted(update)
        awaitIdle()
        val entity = fetch.entities.single()
        var result: Throwable? = Exception("not called")
        // A null result means the rename succeeded.
        runBlocking {
            fetch.renameCompletedDownloadFile(File(downloads, "renamed.mp4").absolutePath, entity, { result = it }, File(entity.downloadFile))
        }
        assertNull(result)
        assertEquals("n", File(downloads, "renamed.mp4").readText())
        // The database still has the old title until the next batch is saved.
        assertEquals("n.mp4", rows().getValue(update.downloadId).downloadTitle)
        flush()
        assertEquals("renamed.mp4", rows().getValue(update.downloadId).downloadTitle)
        assertTrue(rows().getValue(update.downloadId).fileUri!!.endsWith("renamed.mp4"))
    }

    /** Records what HlsFetch tells its listeners. */
    class Events : DownloadListener {
        /**
         * Thread-safe collections are used because listener calls and the test's polling can run
         * on different threads.
         */
        val completed: MutableSet<Int> = java.util.concurrent.ConcurrentHashMap.newKeySet()
        val paused: MutableSet<Int> = java.util.concurrent.ConcurrentHashMap.newKeySet()
        val processing: MutableSet<Int> = java.util.concurrent.ConcurrentHashMap.newKeySet()
        val errors = java.util.concurrent.ConcurrentHashMap<Int, Throwable>()
        val progress: MutableList<List<Any>> = java.util.Collections.synchronizedList(ArrayList())
        val removals: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())
        override fun onAdded(downloadId: Int) {}
        override fun onQueued(downloadId: Int) {}
        override fun onStarted(downloadId: Int) {}
        override fun onConnecting(downloadId: Int) {}
        override fun onProgress(downloadId: Int, progress: Float, downloadedBytes: Long, totalSize: Long,
                                downloadedBytesPerSecond: Long, etaInMilliSeconds: Long) {
            // Stored as (id, progress, downloadedBytes, totalSize, speed, eta), the order in which
            // the asserts read them.
            this.progress.add(listOf(downloadId, progress, downloadedBytes, totalSize, downloadedBytesPerSecond, etaInMilliSeconds))
        }
        override fun onPaused(downloadId: Int) { paused.add(downloadId) }
        override fun onCompleted(downloadId: Int, uri: Uri?, fileName: String?) { completed.add(downloadId) }
        override fun onCancelling(downloadId: Int) {}
        override fun onCancelled(downloadId: Int) {}
        override fun onRemoved(downloadId: Int) { removals.add("removed $downloadId") }
        override fun onDeleted(downloadId: Int) { removals.add("deleted $downloadId") }
        override fun onError(downloadId: Int, error: Throwable) { errors[downloadId] = error }
        override fun onProcessing(downloadId: Int) { processing.add(downloadId) }
    }
}
