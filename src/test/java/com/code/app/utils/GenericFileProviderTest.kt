/*
 * Tests GenericFileProvider's viewFile, shareFile and sendFile on a file under the activity's
 * files directory. Fake receiving apps are registered through the shadow package manager. Each
 * intent the activity would start is read back from the shadow activity. The content URI it
 * carries is then opened through the content resolver, to show that the provider serves the file's
 * bytes. With no matching app, nothing starts and a toast appears instead.
 */
package com.code.app.utils

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.webkit.MimeTypeMap
import androidx.fragment.app.FragmentActivity
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GenericFileProviderTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * The parent folder is created first; the single byte "x" is what the reads through the
     * provider must return.
     */
    private val video = File(activity.filesDir, "clips/a.mp4").apply { parentFile!!.mkdirs(); writeText("x") }

    /** An installed app that takes action on videos. */
    private fun installViewer(action: String) {
        // The filter has the DEFAULT category because implicit startActivity intents only match
        // activities that declare it.
        val viewer = ComponentName("com.example.viewer", "com.example.viewer.Main")
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(viewer)
            addIntentFilterForActivity(viewer, IntentFilter(action, "video/*").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
    }

    @Test
    fun downloadedFileIsViewedAndSharedThroughTheProvider() {
        // Robolectric's MimeTypeMap starts with no mappings, so the mp4 mapping is added for the
        // provider to derive video/mp4.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        installViewer(Intent.ACTION_VIEW)
        installViewer(Intent.ACTION_SEND)

        GenericFileProvider.viewFile(activity, video.absolutePath)
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("com.tiktokio.tiktokdownloader.tiktokvideodownloader.fileprovider", view.data!!.authority)
        assertEquals("video/mp4", view.type)
        // The read grant lets the receiving app open the content URI without any file access of
        // its own.
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("x", activity.contentResolver.openInputStream(view.data!!)!!.reader().readText())

        GenericFileProvider.shareFile(activity, video.absolutePath)
        val send = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION")
        val stream = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        // Share and view both go through the same provider authority.
        assertEquals(view.data!!.authority, stream.authority)
        assertEquals("x", activity.contentResolver.openInputStream(stream)!!.reader().readText())

        // A package with no launch activity falls back to a plain send, still through the provider.
        GenericFileProvider.sendFile(activity, video.absolutePath, "com.example.absent", null, null)
        @Suppress("DEPRECATION")
        assertEquals(stream, shadowOf(activity).nextStartedActivity.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun withNoAppForTheFileTheUserIsTold() {
        // No viewer is registered in this test, so the intent has no match.
        GenericFileProvider.viewFile(activity, video.absolutePath)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(activity.getString(R.string.error_no_app_handle), ShadowToast.getTextOfLatestToast())
    }
}
