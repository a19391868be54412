package dalraria

import android.content.Intent
import android.os.Environment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StorageOperationsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val root: File get() = Environment.getExternalStorageDirectory()

    @Test
    fun operationsOnAGrantedFolderGoThroughItsDocuments() {
        ExternalStorageDocuments.install()
        File(root, "Download").mkdirs()
        context.contentResolver.takePersistableUriPermission(ExternalStorageDocuments.tree("Download"),
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        val handler = StorageManager2.getHandler(context)
        handler.initWith(context, root.absolutePath)

        val folder = File(root, "Download/Clips")
        assertTrue(handler.createFolder(context, folder.absolutePath))
        val clip = File(folder, "a.mp4").absolutePath
        val uri = handler.createFileUri(context, clip)!!
        assertEquals("content", uri.scheme)
        handler.getFileDetails(context, clip)!!.use {
            it.write("0123456789".toByteArray())
            it.position = 2
            it.write("ab".toByteArray())
            assertEquals(10L, it.size())
        }
        assertArrayEquals("01ab456789".toByteArray(), File(clip).readBytes())
        assertTrue(handler.fileExists(clip))
        assertEquals(10L, handler.getFileSize(clip))
        assertEquals(uri, handler.getUriForFile(context, clip, true))

        // Moving into another folder copies through the granted tree, then removes the source.
        assertTrue(handler.createFolder(context, File(root, "Download/Saved").absolutePath))
        val moved = File(root, "Download/Saved/a.mp4").absolutePath
        assertTrue(handler.copyFile(context, clip, moved))
        assertFalse(handler.fileExists(clip))
        assertEquals(10L, handler.getFileSize(moved))
        // A folder moves with its subfolders, each made anew under the destination.
        File(root, "Download/Album/sub").mkdirs()
        File(root, "Download/Album/sub/b.mp4").writeText("0123")
        assertTrue(handler.copyFile(context, File(root, "Download/Album").absolutePath, File(root, "Download/Saved").absolutePath))
        assertEquals(4L, handler.getFileSize(File(root, "Download/Saved/sub/b.mp4").absolutePath))

        assertTrue(handler.getFreeSpace(root.absolutePath) >= 0L)
        // The access check leaves the file where it is.
        assertTrue(handler.canAccessFile(context, File(moved)))
        assertTrue(handler.fileExists(moved))
        assertTrue(handler.deletePath(context, moved))
        assertFalse(handler.fileExists(moved))
        assertNull(handler.getUriForFile(context, moved, true))
    }
}
