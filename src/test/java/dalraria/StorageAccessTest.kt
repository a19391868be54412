package dalraria

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.DocumentsContract
import androidx.appcompat.app.AlertDialog
import callback.StorageCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StorageAccessTest {

    private lateinit var activity: HostActivity
    private lateinit var handler: StorageHandler
    private val root: File get() = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() {
        ExternalStorageDocuments.install()
        File(root, "Download").mkdirs()
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        handler = StorageManager2.getHandler(activity)
        activity.handler = handler
    }

    private fun idleUntil(done: () -> Boolean) {
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun storageDialog(): AlertDialog {
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** The user picks folder in the document tree picker that the dialog's Select button opened. */
    private fun pickInPicker(folder: String): Intent {
        storageDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, started.intent.action)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(ExternalStorageDocuments.tree(folder)))
        return started.intent
    }

    @Test
    fun pickedDownloadFolderIsKeptAndHandedToTheListener() {
        handler.initWith(activity, root.absolutePath)
        var picked: String? = null
        handler.pickDirectory(activity, null, callback = StorageCallback(handler, activity) { picked = it })
        pickInPicker("Download")
        idleUntil { picked != null }

        val folder = File(root, "Download").absolutePath
        assertEquals(folder, picked)
        // The grant is persisted: a later handler can write there without asking again.
        assertEquals(listOf(ExternalStorageDocuments.tree("Download")), activity.contentResolver.persistedUriPermissions.map { it.uri })
        handler.initWith(activity, folder)
        assertTrue(handler.canWritePath(activity, "$folder/clip.mp4"))
        // A sibling folder whose name starts with the granted one is not covered by the grant.
        assertFalse(handler.canWritePath(activity, "${folder}s/clip.mp4"))
    }

    @Test
    fun writeAccessRequestOpensThePickerAtThePathAndAnswersTheCallback() {
        // An older grant for a subfolder becomes redundant once its parent is granted.
        activity.contentResolver.takePersistableUriPermission(ExternalStorageDocuments.tree("Download/Old"), RW)
        val path = File(root, "Download/App").absolutePath
        var granted: Boolean? = null
        handler.requestStoragePermission(activity, path, null) { granted = it }
        val picker = pickInPicker("Download")
        idleUntil { granted != null }

        assertEquals(true, granted)
        @Suppress("DEPRECATION")
        val initial = picker.getParcelableExtra<android.net.Uri>(DocumentsContract.EXTRA_INITIAL_URI)!!
        assertEquals("primary:Download/App", DocumentsContract.getDocumentId(initial))
        assertEquals(listOf(ExternalStorageDocuments.tree("Download")), activity.contentResolver.persistedUriPermissions.map { it.uri })
    }

    @Test
    fun cancellingTheStorageDialogAnswersFalse() {
        var granted: Boolean? = null
        handler.requestStoragePermission(activity, File(root, "Movies").absolutePath, null) { granted = it }
        storageDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertEquals(false, granted)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    private companion object {
        const val RW = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
    }
}
