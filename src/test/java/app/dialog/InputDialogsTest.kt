/*
 * Drives the numeric input dialog on a MainActivity. open shows the dialog with the text 100,
 * idles the main looper, and finds the dialog's EditText by walking the view tree. Every answer
 * the callback gets is recorded, so each test can check both the submitted text and the null that
 * follows when the dialog is dismissed.
 */
package app.dialog

import android.os.Looper
import android.text.InputType
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.code.app.view.main.MainActivity
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InputDialogsTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val answers = ArrayList<String?>()

    private fun open(): Pair<AlertDialog, EditText> {
        showInputDialog(activity, R.string.pref_title_low_space_warning, R.string.message_low_space_input,
            R.string.hint_low_space_warning, InputType.TYPE_CLASS_NUMBER, "100") { answers.add(it) }
        // Idling runs any posted work, so the dialog exists before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        return dialog to findEdit(dialog)
    }

    private fun findEdit(dialog: AlertDialog): EditText {
        val root = dialog.window!!.decorView as android.view.ViewGroup
        // Searches depth first and returns the first EditText in child order, or null when the
        // tree has none.
        fun find(v: android.view.View): EditText? = when (v) {
            is EditText -> v
            is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(root)!!
    }

    @Test
    fun submitGivesTheTrimmedTextThenTheDismissGivesNull() {
        val (dialog, edit) = open()
        assertEquals("100", edit.text.toString())
        edit.setText("  250 ")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The spaces around the input are trimmed, and the dismiss after the submit adds a second
        // answer, null.
        assertEquals(listOf("250", null), answers)
    }

    @Test
    fun theKeyboardDoneActionSubmitsAndCloses() {
        val (dialog, edit) = open()
        edit.setText("7 ")
        // The keyboard's done action acts like the positive button: it sends the text and closes
        // the dialog.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("7", null), answers)
        assertEquals(false, dialog.isShowing)
    }
}
