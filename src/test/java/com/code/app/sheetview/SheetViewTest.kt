/*
 * Robolectric tests of SheetView's builder. Rows are added with setTitle or addRadioOption and
 * shown either as a bottom sheet through show or as an AlertDialog through showAlert. Each test
 * builds a sheet on a fully set-up MainActivity and idles the main looper so the dialog appears.
 * It then finds rows in sheet.container by their tvTitle text and acts on them. The dismiss
 * callback's Boolean is true when a row click closes the sheet and false when the back key closes
 * it.
 */
package com.code.app.sheetview

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.code.app.view.main.MainActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SheetViewTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Runs the queued main-thread work, such as showing or dismissing the dialog, before the next
     * check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The container is dereferenced with !!, so this is called only after show and an idle.
     */
    private fun rows(sheet: SheetView): List<View> {
        val container = sheet.container!!
        return (0 until container.childCount).map { container.getChildAt(it) }
    }

    /**
     * Matches the displayed title string; first throws when no row has that title.
     */
    private fun row(sheet: SheetView, title: Int) = rows(sheet).first { it.findViewById<TextView>(R.id.tvTitle)?.text == activity.getString(title) }

    @Test
    fun aButtonRunsItsActionThenClosesTheSheetAsDismissedByTheUser() {
        var clicked = 0
        var dismissed: Boolean? = null
        val sheet = SheetView.create(activity)
            .setMessageRes(R.string.message_app_update_options)
            .setTitle(R.string.btn_direct_download, R.drawable.ic_close_24px, onClick = { clicked++ })
            .setTitle(R.string.btn_later)
            .show { _: DialogInterface?, byUser: Boolean -> dismissed = byUser }
        idle()
        val dialog = sheet.dialog as BottomSheetDialog
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.message_app_update_options), sheet.findViewById<TextView>(R.id.tvMessage)!!.text.toString())
        // Called only for its check that the second button's row exists.
        row(sheet, R.string.btn_later)

        row(sheet, R.string.btn_direct_download).performClick()
        idle()
        assertEquals(1, clicked)
        assertFalse(dialog.isShowing)
        // true: a row click counts as a dismissal by the user.
        assertEquals(true, dismissed)
    }

    @Test
    fun aButtonWithoutActionOnlyClosesTheSheet() {
        val sheet = SheetView.create(activity).setTitle(R.string.btn_later).show()
        idle()
        val dialog = sheet.dialog!!
        row(sheet, R.string.btn_later).performClick()
        idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun radioOptionsReportTheCheckedOptionOfTheirGroup() {
        val checked = ArrayList<Pair<Int, String>>()
        val sheet = SheetView.create(activity)
            .addRadioOption(R.string.btn_later, isChecked = true, groupId = "when")
            .addRadioOption(R.string.btn_download, groupId = "when")
        sheet.radioCheckedListener = { button, group -> checked.add(button.id to group) }
        sheet.show()
        idle()
        // An option's view id is its title resource. The expected list has one entry, so the
        // option checked at build time and the one unchecked by this change are not reported.
        sheet.findViewById<RadioButton>(R.string.btn_download)!!.isChecked = true
        assertEquals(listOf(R.string.btn_download to "when"), checked)
    }

    @Test
    fun anAlertShowsTheContentWithOneButton() {
        var pressed = false
        val sheet = SheetView.create(activity).setMessageRes(R.string.message_download_app_apk)
            .showAlert(Pair(activity.getString(R.string.btnOk), { pressed = true }))
        idle()
        // showAlert gives an AlertDialog, not the BottomSheetDialog that show gives.
        val alert = sheet.dialog as AlertDialog
        assertEquals(View.VISIBLE, sheet.findViewById<TextView>(R.id.tvMessage)!!.visibility)
        // The positive button carries the pair's label; clicking it runs the pair's lambda and
        // closes the alert.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(pressed)
        assertFalse(alert.isShowing)
    }

    @Test
    fun theBackKeyClosesTheSheetAsNotChosenByTheUser() {
        var dismissed: Boolean? = null
        val sheet = SheetView.create(activity).setTitle(R.string.btn_later).show { _: DialogInterface?, byUser: Boolean -> dismissed = byUser }
        idle()
        val dialog = sheet.dialog!!
        // Both events are sent because Dialog starts tracking back on key down and acts on it only
        // on key up.
        dialog.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK))
        idle()
        assertFalse(dialog.isShowing)
        // false, not null: the callback ran and reported a dismissal not chosen by the user.
        assertEquals(false, dismissed)
    }
}
