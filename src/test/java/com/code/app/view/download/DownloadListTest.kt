/*
 * Tests the download list screen end to end under Robolectric. Each test seeds files on the
 * harness's server and sends download commands to the in-process service client. It then starts
 * the fragment through DownloadScreens and polls the harness until the adapter items, laid-out
 * rows or dialogs match. JUnit builds a fresh instance per test, so each test gets its own
 * DownloadScreens and harness, and tearDown stops both. Order matters: downloads meant to be
 * listed at start are awaited to COMPLETED before start(), while live-update tests dispatch after
 * it or from a slow path.
 */
package com.code.app.view.download

import app.service.command.DownloadDataCommand
import com.code.app.downloader.manager.DownloadHarness.ServedFile
import com.code.app.downloader.model.DownloadStatus
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // its own graph, not the app's start
class DownloadListTest {
    /**
     * Built per test instance without starting the fragment, so a test can seed finished downloads
     * before start() queries the service.
     */
    private val s = DownloadScreens()

    /**
     * Disposes the fragment's free-space poll if a fragment was created, then stops the harness,
     * so no posted work reaches the next test.
     */
    @After
    fun tearDown() = s.stop()

    /**
     * The body is bytes 0, 1, 2 and so on, wrapping at 256 through toByte, so the size is exact
     * and the content fixed. Paths in harness.slow keep a download in DOWNLOADING long enough to
     * observe.
     */
    private fun serve(path: String, size: Int, type: String = "video/mp4", slow: Boolean = false) {
        s.harness.files[path] = ServedFile(ByteArray(size) { it.toByte() }, type)
        if (slow) s.harness.slow.add(path)
    }

    /**
     * The target is downloadFolder plus the path without its slash plus the extension, so "/done"
     * becomes done.mp4, the name the row shows.
     */
    private fun download(path: String, ext: String = "mp4") =
        s.harness.client.dispatch(DownloadDataCommand(s.harness.data(path, File(s.harness.downloadFolder, path.substring(1) + "." + ext).absolutePath, "group $path")))

    @Test
    fun listShowsTheServiceDownloadsWithLiveProgressAndSummary() {
        serve("/done", 2000)
        download("/done")
        s.harness.awaitStatus("/done", DownloadStatus.COMPLETED)
        s.start()
        assertEquals(listOf("/done"), s.uids())
        val done = s.rows().single()
        // The row's first line names the file.
        assertEquals("done.mp4", s.text(done, R.id.tvName))
        // Compared with formatSize of the same byte count, so the check follows that formatter
        // rather than a fixed string.
        assertEquals(app.promo.FileUtils.formatSize(2000), s.text(done, R.id.tvDownloaded))
        assertEquals("100%", s.text(done, R.id.tvPercent))

        // A new download appears at the top and its row follows its progress.
        serve("/slow", 12_000, slow = true)
        download("/slow")
        // All three conditions must hold together, so the percent read below comes from a download
        // that has started and is still running.
        s.harness.await { s.uids().firstOrNull() == "/slow" && s.items().first().update.status == DownloadStatus.DOWNLOADING && s.items().first().update.downloadedBytes > 0 }
        val row = s.rows().first()
        assertEquals(s.context.getString(R.string.message_downloading), s.text(row, R.id.tvDescription))
        val percent = s.text(row, R.id.tvPercent).removeSuffix("%").toInt()
        // Progress moves between reads, so only a range is checked; 100 would mean it had already
        // finished.
        assertTrue(percent in 0..99)
        s.harness.await { s.items().first().update.status == DownloadStatus.COMPLETED }
        assertEquals("100%", s.text(s.rows().first(), R.id.tvPercent))
        // The newer download stays above the older one after it completes.
        assertEquals(listOf("/slow", "/done"), s.uids())
        // The whole list is shown: no loading footer stays below its rows.
        assertEquals(2, s.adapter.itemCount)
        val summary = s.fragment.requireView().findViewById<android.widget.TextView>(R.id.tvSummary)!!.text.toString()
        // The summary is passed as the message, so a failure prints the actual text.
        assertTrue(summary, summary.startsWith("2 total"))
    }

    @Test
    fun theFeedsFirstRowShowsANativeAdAndTheNextRowNone() {
        for (path in listOf("/a", "/b")) {
            serve(path, 100)
            download(path)
            s.harness.awaitStatus(path, DownloadStatus.COMPLETED)
        }
        s.graph.ads.initialize(s.context, app.mirevel.adConfig())
        s.graph.ads.release()
        s.start()
        // Waits until both rows are laid out and the first row's adContainer is shown holding
        // exactly one child.
        s.harness.await { s.rows().size == 2 && s.rows()[0].findViewById<android.view.ViewGroup>(R.id.adContainer)!!.let { it.isShown && it.childCount == 1 } }
        assertTrue(!s.rows()[1].findViewById<android.view.View>(R.id.adContainer)!!.isShown)
    }

    @Test
    fun selectionModesPauseGoesAtOnceAndEndsTheSelection() {
        serve("/slow", 60_000, slow = true)
        s.start()
        download("/slow")
        s.harness.await { s.items().firstOrNull()?.update?.status == DownloadStatus.DOWNLOADING }
        s.fragment.enterSelectionMode()
        // Called for its layout side effect: measuring and laying out creates the child views that
        // getChildAt(0) below needs.
        s.rows()
        s.adapter.clickHandler!!.onItemClick(s.adapter, s.list.getChildAt(0), 0)
        // actionMode is already null right after the click, before the service reports PAUSED, so
        // the selection ends without waiting for the pause.
        s.fragment.actionModeCallback.onActionItemClicked(s.fragment.actionMode, org.robolectric.fakes.RoboMenuItem(R.id.action_pause_all))
        assertEquals(null, s.fragment.actionMode)
        s.harness.await { s.items().first().update.status == DownloadStatus.PAUSED }
    }

    @Test
    fun anHlsStreamHasItsRowWhileItRunsAndItsRowPausesIt() {
        s.start()
        // A playlist of two segments with an end tag; both segments are slow, so the stream is
        // still running while its row is checked.
        s.harness.files["/hls/index.m3u8"] = ServedFile("#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\ns0.ts\n#EXTINF:4.0,\ns1.ts\n#EXT-X-ENDLIST".toByteArray(), "application/vnd.apple.mpegurl")
        serve("/hls/s0.ts", 30_000, "video/mp2t", slow = true)
        serve("/hls/s1.ts", 30_000, "video/mp2t", slow = true)
        // No group is given, unlike download(), and the copied link below is the playlist's served
        // URL.
        s.harness.client.dispatch(DownloadDataCommand(s.harness.data("/hls/index.m3u8", File(s.harness.downloadFolder, "stream.mp4").absolutePath)))
        // The main thread is busy while the stream starts: its announcements wait in the queue.
        s.harness.idle()
        // A real sleep gives the stream's background start time to run; the await below then
        // drains the main-thread posts queued meanwhile.
        Thread.sleep(1500)
        s.harness.await { s.items().firstOrNull()?.update?.status == DownloadStatus.DOWNLOADING }
        // Its link is the stream's own, as it has no original URL.
        app.downloader.manager.DownloadMenuHandler(s.fragment, 0, s.adapter.getItem(0)!!).onMenuItemClick(org.robolectric.fakes.RoboMenuItem(R.id.action_copy_url))
        val clipboard = s.context.getSystemService(android.content.ClipboardManager::class.java)!!
        assertEquals(s.harness.url("/hls/index.m3u8"), clipboard.primaryClip!!.getItemAt(0).text.toString())
        // On a running row, ibDownload pauses the download.
        s.rows()[0].findViewById<android.view.View>(R.id.ibDownload)!!.performClick()
        s.harness.await { s.items().first().update.status == DownloadStatus.PAUSED }
    }

    @Test
    fun usageGuideShowsItsTwoPagesUntilGotIt() {
        s.start()
        s.fragment.requireView().findViewById<android.view.View>(R.id.tvUsage)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val pages = dialog.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.listView)!!
        // The pager's adapter is set asynchronously, so its two pages are awaited before any
        // binding is checked.
        s.harness.await { pages.adapter?.itemCount == 2 }
        // The first page, bound on the next frame, shows the first step.
        s.harness.await {
            // Measured and laid out on every poll, so the visible page is bound and counts as
            // shown for shownTexts.
            pages.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY))
            pages.layout(0, 0, 480, 800)
            shownTexts(pages).contains(s.context.getString(R.string.usage_screen_message_1))
        }
        dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling lets the dismissal from the positive button run before isShowing is read.
        s.harness.idle()
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun giftBoxTooltipCountsItsShowsAndItsRewardedAdEarnsAGem() {
        s.graph.ads.initialize(s.context, app.mirevel.adConfig())
        s.start()
        // The free-space poll shows the gift box and its tooltip, counted for the day.
        s.harness.await { s.preferences.getInt("reward_ads_tooltip_count", 0) == 1 }
        val giftBox = s.fragment.requireView().findViewById<android.view.View>(R.id.lottieGiftBox)!!
        assertTrue(giftBox.isShown)
        // The first tap explains the gift box; its OK plays the rewarded ad.
        giftBox.performClick()
        s.harness.idle()
        // Shown dialogs whose visible text includes the gift-box usage title; the first tap must
        // open exactly one, the later tap none.
        fun infos() = ShadowDialog.getShownDialogs().filter { it.isShowing && shownTexts(it.window!!.decorView).contains(s.context.getString(R.string.dialog_gift_box_usage_title)) }
        (infos().single() as androidx.appcompat.app.AlertDialog).getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick()
        s.harness.await { s.graph.rewards.getReward().gems == 1 }
        // Once a gem was earned, a tap plays the ad at once.
        giftBox.performClick()
        // Checked right after the click: once a gem exists, no explanation dialog is opened.
        assertEquals(0, infos().size)
        s.harness.await { s.graph.rewards.getReward().gems == 2 }
    }

    @Test
    fun freeSpaceWarnsBelowTheThresholdAndItsTapPicksTheDownloadFolder() {
        dalraria.ExternalStorageDocuments.install()
        val movies = File(android.os.Environment.getExternalStorageDirectory(), "Movies").apply { mkdirs() }
        // A threshold of Long.MAX_VALUE puts any real free space below it, so the low-space
        // warning must show.
        s.preferences.edit().putLong(s.context.getString(R.string.pref_key_low_space_warning), Long.MAX_VALUE).apply()
        s.start()
        val view = s.fragment.requireView()
        s.harness.await { view.findViewById<android.widget.TextView>(R.id.tvFreeSpace)!!.text.startsWith("Free: ") }
        assertTrue(view.findViewById<android.view.View>(R.id.tvLowSpace)!!.isShown)
        // The location opens the folder picker; the picked folder becomes the download folder.
        view.findViewById<android.view.View>(R.id.tvLocation)!!.performClick()
        s.harness.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button starts the folder picker for a result, and the Movies tree URI is
        // fed back as its answer. The stored download location must then equal the Movies folder's
        // absolute path.
        val picker = org.robolectric.Shadows.shadowOf(s.graph.activity).nextStartedActivityForResult
        org.robolectric.Shadows.shadowOf(s.graph.activity).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
            android.content.Intent().setData(dalraria.ExternalStorageDocuments.tree("Movies")))
        s.harness.await { s.preferences.getString(s.context.getString(R.string.pref_key_download_location), null) == movies.absolutePath }
    }

    @Test
    fun anEmptyListNamesItsFilterAndAUidAskedForOpensWhenItsRowComesOnAPull() {
        serve("/done", 2000)
        download("/done")
        s.harness.awaitStatus("/done", DownloadStatus.COMPLETED)
        s.start()
        // Filtering on DOWNLOADING while the only download is completed leaves the list empty, and
        // the empty message names that filter.
        s.fragment.viewModel.filterByStatus = DownloadStatus.DOWNLOADING
        s.fragment.refreshList()
        val empty = s.fragment.requireView().findViewById<android.view.View>(R.id.emptyMessage)!!
        s.harness.await { empty.isShown && shownTexts(empty).contains(s.context.getString(R.string.message_empty_downloading_list)) }
        // Asked for while the list is empty, the download opens once its row is listed.
        s.fragment.scrollToUrl("/done")
        // The filter is changed before the pull, so the reloaded list can contain /done again.
        s.fragment.viewModel.filterByStatus = DownloadStatus.UNKNOWN
        // Pulled down, the list reloads.
        val pull = s.fragment.requireView().findViewById<com.code.app.view.custom.RefreshLayout>(R.id.refreshControl)!!
        // SwipeRefreshLayout keeps its listener in the private mListener field; reading it by
        // reflection fires onRefresh as a pull would.
        org.robolectric.util.ReflectionHelpers.getField<androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener>(pull, "mListener").onRefresh()
        s.harness.await { s.fragment.viewer?.viewerDialog?.isShowing == true }
        assertTrue(!empty.isShown)
    }

    @Test
    fun theListComesInPagesOfTwentyAndLoadsMoreAtItsEnd() {
        // Twenty-one downloads is one more than a page of twenty, so the second page holds exactly
        // one item.
        for (i in 1..21) {
            serve("/f$i", 100)
            download("/f$i")
            s.harness.awaitStatus("/f$i", DownloadStatus.COMPLETED)
            s.harness.settle()
        }
        s.start()
        // The first page fills to twenty and stops.
        s.harness.await { s.items().size == 20 }
        // Laid out, the rows reach the list's end: the next page comes.
        s.harness.await { s.rows(); s.items().size == 21 }
        // /f1 finished first, so as the oldest it sits at the end of the list.
        assertEquals("/f1", s.uids().last())
        // Reloaded, the list starts again at its first page and loads the next one at its end.
        s.fragment.viewModel.reload()
        s.harness.await { s.items().size == 20 }
        s.harness.await { s.rows(); s.items().size == 21 }
    }

    @Test
    @org.robolectric.annotation.Config(application = ScreensApp::class)
    fun theEmptyListShowsABannerInPlaceOfANativeAdNotReady() {
        (org.robolectric.RuntimeEnvironment.getApplication() as ScreensApp).ads = s.graph.ads
        // With ScreensApp as the application, its ads field hands the graph's ad manager to
        // adManagerProvider. The ads are initialized but no native ad is ready, so the empty view
        // hides adContainer and shows bannerMrec instead.
        s.graph.ads.initialize(s.context, app.mirevel.adConfig())
        s.start()
        val empty = s.fragment.requireView().findViewById<android.view.View>(R.id.emptyMessage)!!
        s.harness.await { empty.isShown }
        assertEquals(android.view.View.GONE, empty.findViewById<android.view.View>(R.id.adContainer)!!.visibility)
        assertTrue(empty.findViewById<android.view.View>(R.id.bannerMrec)!!.isShown)
    }
}
