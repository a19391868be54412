/*
 * Only the Done action is consumed: it builds an AddItemClickListener from the same collaborators
 * and runs its onClick, so validation, insertion, clearing and saving match the add button.
 */
package listinput

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import ui.dialog.ListInputAdapter
import ui.dialog.ListInputItem

/** The whitelist input's Done key adds the typed host as the add button does. */
class InputActionListener(
    private val validator: (String) -> Boolean,
    private val hostExtractor: (String) -> String,
    private val adapter: ListInputAdapter,
    private val mainView: View,
    private val onSaveChanged: (List<ListInputItem>) -> Unit,
) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Other actions return false and stay unhandled here.
        if (actionId != EditorInfo.IME_ACTION_DONE) return false
        AddItemClickListener(mainView, validator, hostExtractor, adapter, onSaveChanged).onClick(view)
        return true
    }
}
