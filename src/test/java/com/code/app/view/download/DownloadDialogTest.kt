/*
 * Robolectric tests of the add-download dialog on DownloadScreens, whose harness serves files at
 * harness.url and runs the download service behind harness.client. openDialog wires ScreensApp's
 * ads and presenter to the harness, types a link into etInput and taps btnDownload. It then waits
 * until the service's probe puts one file into the dialog's RecyclerView. The tests edit names,
 * checks and variants in that list and press the dialog's buttons. They then wait on the harness
 * for files in the download folder or for the rows the service reports. signInSite replaces the
 * static AppConfigHolder.CONFIG, so tearDown resets it.
 */
package com.code.app.view.download

import android.app.Dialog
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.allViews
import androidx.recyclerview.widget.RecyclerView
import app.content.interactor.ContentSourceImpl
import app.download.DownloadPresenter
import app.download.provider.AppConfigHolder
import com.code.domain.app.model.AppConfig
import com.code.app.downloader.manager.DownloadHarness.ServedFile
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.FileInfo
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import dagger.Lazy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The add-download dialog: a link typed on the list, its files from the service's probe, names and checks, the folder, the downloads. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ScreensApp::class)
class DownloadDialogTest {
    private val s = DownloadScreens()

    @After
    fun tearDown() {
        // CONFIG is static, so a sign-in config left here would reach later tests.
        AppConfigHolder.CONFIG = AppConfig()
        s.stop()
    }

    /** The config server's answer, after the graph's own: the site of the links at /signin asks for a sign-in on [login]. */
    private fun signInSite(login: String) {
        // Reading the property creates the activity and its graph, so the CONFIG set below is not
        // replaced by the graph's own.
        s.graph.activity
        AppConfigHolder.CONFIG = com.google.gson.Gson().fromJson(
            """{"tiks":{"pat":{"patSupportUrl":".*/signin.*"},"rlgnInfo":{"rqLgnUrl":"$login","rqLgnCDs":["$login"]}}}""", AppConfig::class.java)
    }

    /**
     * The default served file is 1500 bytes of video/mp4, and its Content-Disposition gives the
     * name clip.mp4 that the name field shows.
     */
    private fun openDialog(path: String, file: ServedFile = ServedFile(ByteArray(1500) { it.toByte() }, "video/mp4", "attachment; filename=\"clip.mp4\"")): AlertDialog {
        val app = RuntimeEnvironment.getApplication() as ScreensApp
        // The ads and the presenter are set before s.start, so the screen picks them up; the
        // presenter sends its probe through the harness client.
        app.ads = s.graph.ads
        app.presenter = { DownloadPresenter(s.context, Lazy { s.preferences }, Lazy { ContentSourceImpl(s.context) }, s.harness.client) }
        // Registered before the screen starts, so the probe of this path finds the file.
        s.harness.files[path] = file
        s.start()
        s.fragment.requireView().findViewById<EditText>(R.id.etInput)!!.setText(s.harness.url(path))
        s.fragment.requireView().findViewById<View>(R.id.btnDownload)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The service probes the link; its file joins the dialog's list.
        s.harness.await { fileList(dialog).adapter?.itemCount == 1 }
        return dialog
    }

    private fun fileList(dialog: Dialog) = dialog.findViewById<RecyclerView>(R.id.listView)!!

    private fun nameField(dialog: Dialog): EditText {
        val list = fileList(dialog)
        // A RecyclerView creates no child views until it is measured and laid out; the 2000-pixel
        // height leaves room for a second row, which the image test reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        return list.getChildAt(0).findViewById(R.id.etName)!!
    }

    @Test
    fun aTypedLinkIsProbedNamedAndDownloadedIntoTheFolder() {
        val dialog = openDialog("/v1")
        assertEquals("clip.mp4", nameField(dialog).text.toString())
        // The name the user gives is the downloaded file's name; the extension stays.
        nameField(dialog).setText("holiday")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        s.harness.idle()
        assertFalse(dialog.isShowing)
        // The engine takes the download (its file is asked for) before the list's reload, 300 ms
        // after the new row, reads the service's rows; the clock stands meanwhile.
        repeat(2000) { if (s.harness.requests.count { it.path == "/v1" } < 2) s.harness.idle().also { Thread.sleep(10) } }
        s.harness.await { s.items().firstOrNull()?.update?.status == DownloadStatus.COMPLETED }
        assertEquals(File(s.harness.downloadFolder, "holiday.mp4").absolutePath, s.items().first().update.downloadFile)
        // 1500 bytes, the size of the served file, so the download was complete.
        assertEquals(1500L, File(s.harness.downloadFolder, "holiday.mp4").length())
    }

    @Test
    fun aStreamsVariantWithASeparateAudioRenditionDownloadsWithIt() {
        // One audio rendition in group "aud" and one 480p variant that refers to that group.
        val master = "#EXTM3U\n#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",URI=\"audio.m3u8\"\n" +
            "#EXT-X-STREAM-INF:BANDWIDTH=900000,RESOLUTION=854x480,AUDIO=\"aud\"\nmid.m3u8"
        val dialog = openDialog("/av/master.m3u8", ServedFile(master.toByteArray(), "application/vnd.apple.mpegurl"))
        // Waits until the playlist's variants have been parsed into children of the first item.
        s.harness.await { (fileList(dialog).adapter as app.filelist.ui.FileInfoListAdapter).items[0].hasChildren() }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The chosen variant's download keeps the audio rendition to fetch beside it.
        s.harness.await { s.items().any { it.update.mediaUrl == s.harness.url("/av/audio.m3u8") } }
    }

    @Test
    fun anEmptyNameOrNoChosenFileStopsTheDownload() {
        val dialog = openDialog("/v2")
        // An empty name fails validation: the dialog stays open, a toast appears and the field
        // shows an error.
        nameField(dialog).setText("")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        s.harness.idle()
        assertTrue(dialog.isShowing)
        assertEquals(s.context.getString(R.string.error_download_list_not_validated), ShadowToast.getTextOfLatestToast())
        assertEquals(s.context.getString(R.string.error_file_empty), nameField(dialog).error.toString())
        // Unchecked, the file is not downloaded at all.
        (fileList(dialog).adapter as app.filelist.ui.FileInfoListAdapter).items[0].willDownload = false
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(s.context.getString(R.string.error_download_list_empty), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun askingForTheFolderOffersTheDefaultOneAndDownloadsThere() {
        // With always ask on, a positive press opens a folder sheet naming the default folder
        // instead of starting the download.
        s.preferences.edit().putBoolean(s.context.getString(R.string.pref_key_download_location_always_ask), true).apply()
        val dialog = openDialog("/v4")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        s.harness.idle()
        assertFalse(dialog.isShowing)
        assertTrue(shownTexts(ShadowDialog.getLatestDialog().window!!.decorView).joinToString().contains(s.harness.downloadFolder.absolutePath))
        s.clickSheetButton(R.string.btn_use_default_folder)
        // The file length reaches 1500 only when the download into the default folder is complete.
        s.harness.await { File(s.harness.downloadFolder, "clip.mp4").length() == 1500L }
    }

    @Test
    fun theImageButtonsStepThroughAnImagesVariantsWhoseCopiedLinkLeadsToTheRatingPrompt() {
        val dialog = openDialog("/v5")
        // An image with three sizes, as a site's post gives it, joins the dialog's list.
        val image = FileInfo(s.harness.url("/post"), "post.jpg", 0, isImage = true,
            children = (0..2).map { FileInfo(s.harness.url("/post$it"), "post.jpg", 0, thumbUrl = "/thumb$it") })
        // mergeFileInfo adds the image to the dialog's single input view; its children make the
        // image step buttons appear.
        dialog.window!!.decorView.allViews.filterIsInstance<DownloadInputView>().single().mergeFileInfo(image)
        val next = dialog.findViewById<View>(R.id.ibNextImage)!!
        assertTrue(next.isShown)
        // The first use explains the buttons; closing the note steps on, and it is not shown again.
        next.performClick()
        val note = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(shownTexts(note.window!!.decorView).contains(s.context.getString(R.string.message_next_image_option)))
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        s.harness.idle()
        // After the note, the selection moves from child 0 to child 1, and the image's thumbUrl
        // follows that child's thumb.
        assertEquals(1 to "/thumb1", image.selectedChild to image.thumbUrl)
        next.performClick()
        // The latest dialog is still the first note, so the second click shows no new one.
        assertEquals(note, ShadowDialog.getLatestDialog())
        assertEquals(2, image.selectedChild)
        // Back from the first size wraps to the last.
        repeat(3) { dialog.findViewById<View>(R.id.ibPrevImage)!!.performClick() }
        assertEquals(2 to "/thumb2", image.selectedChild to image.thumbUrl)
        // The chosen size's link copied out, the closed dialog asks once for a rating, which opens the store.
        nameField(dialog)
        fileList(dialog).getChildAt(1).findViewById<View>(R.id.ibLink)!!.performClick()
        val clipboard = s.context.getSystemService(android.content.ClipboardManager::class.java)!!
        assertEquals(s.harness.url("/post2"), clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Closing the dialog with the negative button brings up the rating prompt.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        s.harness.idle()
        val rating = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(shownTexts(rating.window!!.decorView).contains(s.context.getString(R.string.row_rate)))
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        s.harness.idle()
        assertEquals(android.content.Intent.ACTION_VIEW, shadowOf(s.graph.activity).nextStartedActivity.action)
        // The file named packageName_preferences holds the default shared preferences, where the
        // flag keeps the prompt from coming back.
        assertTrue(s.context.getSharedPreferences(s.context.packageName + "_preferences", 0).getBoolean("KEY_RATE_DONE", false))
    }

    @Test
    fun cancellingTheDialogRemembersTheLinkAsDeclined() {
        val dialog = openDialog("/v3")
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        s.harness.idle()
        // Neither the dialog nor its sign-in row is left visible after the cancel.
        assertFalse(dialog.isShowing || dialog.findViewById<View>(R.id.signInView)!!.visibility == View.VISIBLE)
        assertEquals(s.harness.url("/v3"), s.preferences.getString("last_cancelled_copied_url", null))
    }

    @Test
    fun aSiteThatAsksForASignInShowsTheSignInRowAndTheLoginAlert() {
        // Set before openDialog, because openDialog starts the screen.
        signInSite(s.harness.url("/login"))
        val dialog = openDialog("/signin")
        val signIn = dialog.findViewById<android.widget.TextView>(R.id.tvSignIn)!!
        assertTrue(signIn.isShown)
        assertEquals(s.context.getString(R.string.btn_sign_in), signIn.text.toString())
        // The info button next to the sign-in row opens the alert that explains why a sign-in is
        // needed.
        dialog.findViewById<View>(R.id.ibLoginInfo)!!.performClick()
        s.harness.idle()
        assertTrue(shownTexts(ShadowDialog.getLatestDialog().window!!.decorView).contains(s.context.getString(R.string.message_require_login_info)))
    }

    @Test
    fun signingInOnTheSitesPageKeepsItsCookiesAndReopensTheDialogSignedIn() {
        val login = s.harness.url("/login")
        signInSite(login)
        // Tapping the sign-in row opens WebSignInFragment in mainContentOver on the login URL.
        openDialog("/signin").findViewById<View>(R.id.tvSignIn)!!.performClick()
        s.harness.idle()
        val page = s.graph.activity.supportFragmentManager.findFragmentById(R.id.mainContentOver) as WebSignInFragment
        val web = page.requireView().findViewById<android.webkit.WebView>(R.id.webView)!!
        assertEquals(login, shadowOf(web).lastLoadedUrl)
        // The page signs in (no script runs here): its session cookie appears and the page commits.
        android.webkit.CookieManager.getInstance().setCookie(login, "sessionid=abc")
        // Robolectric's WebView loads nothing, so the client's commit callback is called directly
        // once the cookie exists.
        shadowOf(web).webViewClient.onPageCommitVisible(web, login)
        s.harness.idle()
        // Cookies are kept in a preference named cookies_ followed by the login URL's host.
        assertTrue(s.preferences.getString("cookies_" + android.net.Uri.parse(login).host, "")!!.contains("sessionid=abc"))
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog is reopened asynchronously, so the test waits until it shows the sign-out
        // label.
        s.harness.await { again.isShowing && again.findViewById<android.widget.TextView>(R.id.tvSignIn)?.text == s.context.getString(R.string.btn_sign_out) }
    }
}
