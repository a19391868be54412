/*
 * Runs ListFactory.alert and SnackbarNotifier against a real MainActivity under Robolectric and
 * checks what a user would see. Each test builds its dialog or notifier on the activity, idles the
 * main looper so the posted work (showing, clicks, dismissal) runs, and only then inspects the
 * views.
 */
package ui

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.dialog.SnackbarNotifier
import com.code.app.view.main.MainActivity
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // its own graph, not the app's start
class ListFactoryTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own activity,
     * brought up by setup() so that dialogs can attach to its window.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun anAlertShowsWhatTheBuilderSetAndItsButtonRunsTheAction() {
        var done = false
        val dialog = ListFactory.alert(activity, R.style.AppTheme_Alert) {
            titleId = R.string.dialog_gift_box_title
            message = "two gems"
            cancelable = false
            setPositiveButton(R.string.btnOk) { done = true }
        }
        idle()
        assertTrue(dialog.isShowing)
        assertEquals("two gems", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(done)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aButtonWithoutActionOnlyCloses() {
        val dialog = ListFactory.alert(activity, null) {
            messageId = R.string.error_no_reward_ad_found
            // A null action still leaves the button's own dismissal, which is all the test
            // expects.
            setPositiveButton(R.string.btnOk, null)
        }
        idle()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theFooterMessageShowsInASnackbarOnlyWhenAsked() {
        val notifier = SnackbarNotifier(activity)
        notifier.setMessage("Nothing more to load")
        // show(false) must keep the message off screen even though it was already set.
        notifier.show(false)
        idle()
        assertFalse(textShown("Nothing more to load"))
        notifier.show(true)
        idle()
        assertTrue(textShown("Nothing more to load"))
    }

    /**
     * Walks the decor view tree depth-first and needs the whole text to match exactly; visibility
     * is not checked, so a hidden view with that text also counts.
     */
    private fun textShown(text: String): Boolean {
        fun find(v: android.view.View): Boolean = when (v) {
            is TextView -> v.text.toString() == text
            is android.view.ViewGroup -> (0 until v.childCount).any { find(v.getChildAt(it)) }
            else -> false
        }
        return find(activity.window.decorView)
    }
}
