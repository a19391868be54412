package com.code.app.view.download

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.allViews
import app.downloader.manager.DownloadMenuHandler
import app.service.command.DownloadDataCommand
import com.code.app.downloader.manager.DownloadHarness.ServedFile
import com.code.app.downloader.model.DownloadStatus
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import dalraria.ExternalStorageDocuments
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The download list's actions on finished downloads: filter and sort, open, the row buttons and menu, selection, the toolbar. */
@RunWith(RobolectricTestRunner::class)
class DownloadActionsTest {
    private val s = DownloadScreens()

    @After
    fun tearDown() = s.stop()

    /** Three finished downloads served from 127.0.0.1: b.mp4 (3 KB), a.jpg (1 KB), c.zip (2 KB, with no original URL), in that order. */
    private fun finished(folder: File = s.harness.downloadFolder) {
        val files = listOf(Triple("b.mp4", 3000, "video/mp4"), Triple("a.jpg", 1000, "image/jpeg"), Triple("c.zip", 2000, "application/zip"))
        for ((name, size, type) in files) s.harness.files["/$name"] = ServedFile(ByteArray(size) { it.toByte() }, type)
        for ((name, _, _) in files) {
            val data = s.harness.data("/$name", File(folder, name).absolutePath, "caption #$name #tag")
            if (name != "c.zip") data.downloadOriginalUrl = "https://site.example/post/$name"
            s.harness.client.dispatch(DownloadDataCommand(data))
            s.harness.awaitStatus("/$name", DownloadStatus.COMPLETED)
            // The service reloads its list after the change; the next download comes after that.
            s.harness.settle()
        }
        s.start()
        s.harness.await { s.uids() == listOf("/c.zip", "/a.jpg", "/b.mp4") }
    }

    private fun reloaded(uids: List<String>) = s.harness.await { s.uids() == uids }

    /** Opens the toolbar's [menuItem] sheet and picks its [options] (an option's id is its title). */
    private fun choose(menuItem: Int, vararg options: Int) {
        toolbar().menu.performIdentifierAction(menuItem, 0)
        s.harness.idle()
        val sheet = ShadowDialog.getLatestDialog()!!
        for (option in options) sheet.findViewById<android.widget.RadioButton>(option)!!.performClick()
        sheet.dismiss()
    }

    private fun toolbar() = s.fragment.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!

    @Test
    fun filterAndSortSheetsAskTheServiceAndMarkTheToolbar() {
        finished()
        choose(R.id.action_sort, R.string.title_sort_by_name, R.string.title_order_asc)
        reloaded(listOf("/a.jpg", "/b.mp4", "/c.zip"))
        choose(R.id.action_sort, R.string.title_sort_file_size, R.string.title_order_desc)
        reloaded(listOf("/b.mp4", "/c.zip", "/a.jpg"))
        // Oldest first.
        choose(R.id.action_sort, R.string.title_sort_by_added, R.string.title_order_asc)
        reloaded(listOf("/b.mp4", "/a.jpg", "/c.zip"))
        // Images only.
        choose(R.id.action_filter, R.string.title_file_type_image)
        reloaded(listOf("/a.jpg"))
        assertNotNull(toolbar().menu.findItem(R.id.action_filter).icon!!.colorFilter)
    }

    @Test
    fun tapOpensMediaInTheViewerAndOtherFilesInAnotherApp() {
        finished()
        s.rows()
        // The image opens in the gallery with its title over it; the video is its other page.
        s.adapter.clickHandler!!.onItemClick(s.adapter, s.list.getChildAt(1), 1)
        val viewer = s.fragment.viewer!!
        assertTrue(viewer.viewerDialog.isShowing)
        assertEquals(2, viewer.config.items.size)
        assertEquals("a", shownTexts(viewer.config.customView!!).single())
        // Swiped to the next page, the title follows it.
        viewer.viewerDialog.viewerView.select(1)
        assertEquals("b", shownTexts(viewer.config.customView!!).single())
        s.fragment.requireView().post { }
        viewer.config.customView!!.findViewById<View>(R.id.ibClose)!!.performClick()
        assertTrue(!viewer.viewerDialog.isShowing)
        // The zip goes to an app that views it.
        val viewerApp = android.content.ComponentName("viewer.app", "viewer.app.ViewActivity")
        shadowOf(s.context.packageManager).addActivityIfNotPresent(viewerApp)
        shadowOf(s.context.packageManager).addIntentFilterForActivity(viewerApp, android.content.IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("application/zip") })
        s.adapter.clickHandler!!.onItemClick(s.adapter, s.list.getChildAt(0), 0)
        val intent = shadowOf(s.graph.activity).nextStartedActivity ?: error("" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.data.toString(), intent.data.toString().endsWith("c.zip") || intent.toString().contains("c.zip"))
    }

    @Test
    fun aVideoOpensAsAPlayerPageWhoseVolumeButtonMutesEveryPage() {
        finished()
        s.rows()
        s.adapter.clickHandler!!.onItemClick(s.adapter, s.list.getChildAt(2), 2)
        val pages = s.fragment.viewer!!.viewerDialog.viewerView
        pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        pages.layout(0, 0, 480, 800)
        val page = pages.findViewHolderForAdapterPosition(pages.currentPosition)!!.itemView
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.playerView)!!.visibility)
        val volume = page.findViewById<View>(R.id.ibVolume)!!
        val muted = volume.isSelected
        volume.performClick()
        assertEquals(!muted, volume.isSelected)
    }

    @Test
    fun rowButtonsAndItemMenuActOnTheirDownload() {
        finished()
        s.rows()
        // The item menu's copy link and copy hashtags.
        val item = s.adapter.getItem(2)!!
        DownloadMenuHandler(s.fragment, 2, item).onMenuItemClick(RoboMenuItem(R.id.action_copy_url))
        val clipboard = s.graph.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://site.example/post/b.mp4", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // A download with no original URL gives its download URL.
        DownloadMenuHandler(s.fragment, 0, s.adapter.getItem(0)!!).onMenuItemClick(RoboMenuItem(R.id.action_copy_url))
        assertEquals(s.harness.url("/c.zip"), clipboard.primaryClip!!.getItemAt(0).text.toString())
        DownloadMenuHandler(s.fragment, 2, item).onMenuItemClick(RoboMenuItem(R.id.action_copy_meta))
        assertEquals("#b.mp4 #tag", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Delete: the sheet's "Remove from list" takes the row away, the file stays.
        s.rows()[0].findViewById<View>(R.id.ibDelete)!!.performClick()
        s.harness.idle()
        s.clickSheetButton(R.string.btn_remove)
        reloaded(listOf("/a.jpg", "/b.mp4"))
        assertTrue(File(s.harness.downloadFolder, "c.zip").exists())
    }

    @Test
    fun itemMenuShowsInfoSharesOpensTikTokAndResyncs() {
        // The default folder as on a phone: under the storage root, with no folder granted.
        val folder = File(android.os.Environment.getExternalStorageDirectory(), "Download")
        finished(folder)
        s.rows()
        fun menu(position: Int, id: Int) {
            DownloadMenuHandler(s.fragment, position, s.adapter.getItem(position)!!).onMenuItemClick(RoboMenuItem(id))
            s.harness.idle()
        }
        // Info: the sheet names the file and its size.
        menu(0, R.id.action_info)
        s.harness.await { shownTexts(ShadowDialog.getLatestDialog().window!!.decorView).joinToString().let { it.contains("c.zip") && it.contains(app.promo.FileUtils.formatSize(2000)) } }
        // Share: the file goes to an app that takes it, through the app's file provider (the folder has no granted tree).
        val sharer = android.content.ComponentName("share.app", "share.app.SendActivity")
        shadowOf(s.context.packageManager).addActivityIfNotPresent(sharer)
        shadowOf(s.context.packageManager).addIntentFilterForActivity(sharer, android.content.IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("application/zip") })
        menu(0, R.id.action_share)
        val shared = shadowOf(s.graph.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertEquals(androidx.core.content.FileProvider.getUriForFile(s.context, "${s.context.packageName}.fileprovider", File(folder, "c.zip")), shared.data)
        // Open TikTok: its launcher when it is installed, else a toast.
        toolbar().menu.performIdentifierAction(R.id.action_open_target_app, 0)
        assertEquals(s.context.getString(R.string.error_repost, ""), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        val tiktok = android.content.ComponentName("com.zhiliaoapp.musically", "com.zhiliaoapp.musically.Main")
        shadowOf(s.context.packageManager).addActivityIfNotPresent(tiktok)
        shadowOf(s.context.packageManager).addIntentFilterForActivity(tiktok, android.content.IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        toolbar().menu.performIdentifierAction(R.id.action_open_target_app, 0)
        assertEquals(tiktok, shadowOf(s.graph.activity).nextStartedActivity.component)
        // Resync puts the image back into the gallery.
        menu(1, R.id.action_resync_gallery)
        assertTrue(org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths().contains(File(folder, "a.jpg").absolutePath))
        // The image in the default folder becomes the wallpaper.
        menu(1, R.id.action_set_wallpaper)
        s.harness.await { s.fragment.viewModel.message.value == s.context.getString(R.string.message_wallpaper_set_succeeded) }
    }

    @Test
    fun renameFromTheItemMenuAsksForTheFolderThenRenamesFileAndRowAndTheImageBecomesTheWallpaper() {
        // The folder lies under the storage root that the tree grant maps to (Robolectric's public Downloads
        // folder does not), and the device's storage documents provider answers for the tree.
        ExternalStorageDocuments.install()
        val folder = File(android.os.Environment.getExternalStorageDirectory(), "Download")
        finished(folder)
        s.rows()
        DownloadMenuHandler(s.fragment, 1, s.adapter.getItem(1)!!).onMenuItemClick(RoboMenuItem(R.id.action_rename))
        fun dialog(title: Int) = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && shownTexts(it.window!!.decorView).contains(s.context.getString(title)) } as AlertDialog?
        s.harness.await { dialog(R.string.title_dialog_external_file_permission) != null }
        dialog(R.string.title_dialog_external_file_permission)!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val picker = shadowOf(s.graph.activity).nextStartedActivityForResult
        shadowOf(s.graph.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(ExternalStorageDocuments.tree("Download")))
        s.harness.await { dialog(R.string.dialog_title_rename_file) != null }
        val rename = dialog(R.string.dialog_title_rename_file)!!
        rename.window!!.decorView.allViews.filterIsInstance<EditText>().single().setText("renamed.jpg")
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        s.harness.await { s.items().getOrNull(1)?.update?.downloadFile == File(folder, "renamed.jpg").absolutePath }
        assertTrue(File(folder, "renamed.jpg").exists() && !File(folder, "a.jpg").exists())
        // The renamed image, read through the folder's grant, becomes the wallpaper.
        DownloadMenuHandler(s.fragment, 1, s.adapter.getItem(1)!!).onMenuItemClick(RoboMenuItem(R.id.action_set_wallpaper))
        s.harness.await { s.fragment.viewModel.message.value == s.context.getString(R.string.message_wallpaper_set_succeeded) }
        assertNotNull(shadowOf(android.app.WallpaperManager.getInstance(s.context)).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM))
    }

    @Test
    fun selectionModeAndTheToolbarDeleteTheirDownloads() {
        finished()
        val toolbar = s.fragment.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!
        // The toolbar's select item starts selection; taps select rows.
        toolbar.menu.performIdentifierAction(R.id.action_batch_select, 0)
        assertNotNull(s.fragment.actionMode)
        s.rows()
        s.adapter.clickHandler!!.onItemClick(s.adapter, s.list.getChildAt(0), 0)
        s.adapter.clickHandler!!.onItemClick(s.adapter, s.list.getChildAt(2), 2)
        assertEquals(listOf(0, 2), s.fragment.selectedPositions)
        s.fragment.actionModeCallback.onActionItemClicked(s.fragment.actionMode, RoboMenuItem(R.id.action_delete_all))
        s.harness.idle()
        s.clickSheetButton(R.string.btn_delete_all)
        s.harness.awaitStatus("/b.mp4", DownloadStatus.DELETED)
        s.harness.awaitStatus("/c.zip", DownloadStatus.DELETED)
        assertTrue(s.harness.pushes.none { it.downloadUid == "/a.jpg" && it.status == DownloadStatus.DELETED })
        assertTrue(!File(s.harness.downloadFolder, "c.zip").exists() && !File(s.harness.downloadFolder, "b.mp4").exists())
        // The toolbar's "Delete all" deletes the rest.
        toolbar().menu.performIdentifierAction(R.id.action_delete_all, 0)
        s.harness.idle()
        s.clickSheetButton(R.string.btn_delete_all)
        s.harness.await { !File(s.harness.downloadFolder, "a.jpg").exists() }
        reloaded(emptyList())
    }

    @Test
    fun toolbarSettingsItemOpensTheSettingsScreen() {
        s.start()
        toolbar().menu.performIdentifierAction(R.id.action_settings, 0)
        assertEquals(com.code.app.view.more.settings.SettingsActivity::class.java.name, shadowOf(s.graph.activity).nextStartedActivity.component!!.className)
    }
}
