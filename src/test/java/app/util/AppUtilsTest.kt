/*
 * Covers AppUtils and FileUtils helpers against Robolectric's application. These include file-name
 * sanitizing, extensions, names from Content-Disposition headers, size formatting and free names
 * in a TemporaryFolder. Other tests write language, night-mode and night-time-range values into
 * the default SharedPreferences and check how AppUtils reads them back. They also check the
 * intents that share, open and feedback start from a built Activity. The two classes differ:
 * getUniqueFilePath writes a (1) with a space, nextAvailableFileName writes a(1) without one, and
 * the two sanitizers treat spaces differently.
 */
package app.util

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import androidx.preference.PreferenceManager
import app.promo.FileUtils
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()
    private val names = AppUtils.INSTANCE
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    @Test
    fun fileNamesForADownload() {
        // Café: Ep|1 plus newline gives Cafe  Ep 1: the accent is stripped, the colon and bar each
        // become a space, and the newline goes, which leaves two spaces after Cafe.
        assertEquals("Cafe  Ep 1", names.sanitizeFileName("Café: Ep|1\n"))
        // Here the colon and bar are dropped instead, so Ep|1 becomes Ep1, and the outer spaces
        // are trimmed.
        assertEquals("Cafe Ep1", FileUtils.sanitizeFileName(" Café: Ep|1 "))
        // The query is ignored and the extension comes lower-cased with its dot;
        // FileUtils.getExtension below gives it without the dot.
        assertEquals(".mp4", names.getUrlExtension("https://cdn.example.com/v/clip.MP4?sig=1"))
        assertEquals("mp4", FileUtils.getExtension("https://cdn.example.com/v/clip.mp4", false))
        // The header's name wins over the URL; with no header, the last path segment clip gets
        // .mp4 from the mime type.
        assertEquals("My Clip.mp4", names.resolveFileName("https://x.example/dl?id=7", "attachment; filename=\"My Clip.mp4\"", "video/mp4"))
        assertEquals("clip.mp4", names.resolveFileName("https://x.example/media/clip?id=7", null, "video/mp4"))
        // 1536 bytes is 1.5 KB with one decimal, but formatProgress shows 1 KB with none, and 2L
        // shl 30 = 2,147,483,648 bytes as 2.00 GB.
        assertEquals("1.5 KB", AppUtils.formatFileSize(1536))
        assertEquals("1 KB / 2.00 GB", FileUtils.formatProgress(1536, 2L shl 30))

        val clip = folder.newFile("a.mp4").absolutePath
        // With true, the free name is also created on disk, as the exists check shows; a.mp4 being
        // taken gives a (1).mp4.
        val unique = AppUtils.getUniqueFilePath(clip, true)
        assertEquals(File(folder.root, "a (1).mp4").absolutePath, unique)
        assertTrue(File(unique).exists())
        // A name without an extension gets the suffix at its end.
        assertEquals(File(folder.root, "notes (1)").absolutePath, AppUtils.getUniqueFilePath(folder.newFile("notes").absolutePath, true))
        // This scheme looks for a(1).mp4, so the a (1).mp4 made above does not get in its way.
        assertEquals(File(folder.root, "a(1).mp4").absolutePath, names.nextAvailableFileName(clip))
    }

    @Test
    fun contentDispositionFormsGiveTheFileName() {
        val url = "https://x.example/dl/video?id=7"
        // The filename* form has a charset, an empty language and a percent-encoded name; %C3%AF
        // decodes to ï and %20 to a space.
        assertEquals("naïve clip.webm", names.resolveFileName(url, "attachment; filename*=UTF-8''na%C3%AFve%20clip.webm", "video/webm"))
        // The quoted name keeps its semicolon, so the header is not split inside quotes; with no
        // mime type, the name stays as given.
        assertEquals("a;b.mp4", names.resolveFileName(url, "inline; filename=\"a;b.mp4\"", null))
        // A header name without an extension takes the one of its mime type.
        assertEquals("report.html", names.resolveFileName(url, "attachment; filename=report", "text/html"))
        // An unparseable filename* together with no mime type gives video.bin.
        assertEquals("video.bin", names.resolveFileName(url, "attachment; filename*=bogus", null))
    }

    @Test
    fun nextFreeNameCountsOnAndKeepsNamesWithoutExtension() {
        // clip(1).mp4 already exists, so counting goes on to clip(2).
        folder.newFile("clip(1).mp4")
        assertEquals(File(folder.root, "clip(2).mp4").absolutePath, names.nextAvailableFileName(File(folder.root, "clip.mp4").path))
        assertEquals(File(folder.root, "notes(1)").absolutePath, names.nextAvailableFileName(File(folder.root, "notes").path))
        // A dot in a folder name is not the file's extension.
        val dotted = folder.newFolder("my.files")
        assertEquals(File(dotted, "clip(1).mp4").absolutePath, names.nextAvailableFileName(File(dotted, "clip.mp4").path))
        // The (x) already in the name is kept, and (1) is added after it.
        assertEquals(File(dotted, "clip(x)(1).mp4").absolutePath, names.nextAvailableFileName(File(dotted, "clip(x).mp4").path))
    }

    @Test
    fun contextIsWrappedInTheChosenLanguageAndNightMode() {
        // commit writes at once, so wrapContext reads both values right after.
        prefs.edit().putString(context.getString(R.string.pref_key_default_language), "fr-FR")
            .putBoolean(context.getString(R.string.pref_key_theme_night_mode), true).commit()

        val wrapped = AppUtils.wrapContext(context)
        assertEquals("fr-FR", wrapped.resources.configuration.locales[0].toLanguageTag())
        assertEquals(Configuration.UI_MODE_NIGHT_YES, wrapped.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        assertEquals("fr-FR", AppUtils.getDefaultLanguage(context))
        assertEquals(2, AppUtils.getNightMode(context))

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Toggling turns the stored night mode off; the activity shows as destroyed only after the
        // main looper runs.
        AppUtils.changeNightModeTheme(activity)
        assertFalse(AppUtils.isNightModeEnabled(context))
        assertEquals(1, AppUtils.getNightMode(context))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(activity.isDestroyed)
    }

    @Test
    fun shareOpenAndFeedbackStartTheirIntents() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppUtils.shareApp(activity)
        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, as a chooser does;
        // the feedback mail below is read the same way.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=com.tiktokio.tiktokdownloader.tiktokvideodownloader"))

        AppUtils.openUrl(activity, "https://x.example/help")
        assertEquals(Uri.parse("https://x.example/help"), shadowOf(activity).nextStartedActivity.data)

        AppUtils.sendFeedback(activity)
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(activity.getString(R.string.app_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("App Version Code: 202207220"))
    }

    @Test
    fun nightTimeRangeThatDoesNotPassMidnightHoldsOnlyItsOwnHours() {
        // Minutes since midnight; 14:30 gives 870.
        val now = Calendar.getInstance().let { it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE) }
        fun range(start: Int, end: Int) = prefs.edit()
            .putInt(context.getString(R.string.pref_key_theme_night_mode_time_range_start_hour), start / 60)
            .putInt(context.getString(R.string.pref_key_theme_night_mode_time_range_start_minute), start % 60)
            .putInt(context.getString(R.string.pref_key_theme_night_mode_time_range_to_hour), end / 60)
            .putInt(context.getString(R.string.pref_key_theme_night_mode_time_range_to_minute), end % 60).commit()

        // A daytime range an hour or more away from now.
        if (now >= 120) range(0, now - 60) else range(now + 60, 23 * 60 + 59)
        // For now = 870 the range is 0 to 810, 00:00 to 13:30; for now = 30 it is 90 to 1439,
        // 01:30 to 23:59; neither holds now.
        assertFalse(AppUtils.isNightTimeRange(context))
        // A range around now that passes midnight.
        range((now + 23 * 60) % (24 * 60), (now + 60) % (24 * 60))
        // For now = 870 this is (870 + 1380) % 1440 = 810 to 930, 13:30 to 15:30; for now = 30 it
        // is 1410 to 90, 23:30 to 01:30, which crosses midnight.
        assertTrue(AppUtils.isNightTimeRange(context))
    }
}
