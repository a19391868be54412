package listinput

import android.view.View
import android.widget.EditText
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import ui.dialog.ListInputAdapter
import ui.dialog.ListInputItem

/**
 * The whitelist dialog's add button: the typed text, once [validator] accepts it, joins the list as
 * a host ([hostExtractor] reduces a URL to its host), the input is cleared and the list is saved.
 */
class AddItemClickListener(
    private val mainView: View,
    private val validator: (String) -> Boolean,
    private val hostExtractor: (String) -> String,
    private val adapter: ListInputAdapter,
    private val onSaveChanged: (List<ListInputItem>) -> Unit,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val input = mainView.findViewById<View>(R.id.etInput) as EditText
        val text = input.text.toString().trim()
        if (!validator(text)) return
        adapter.data.add(ListInputItem(hostExtractor(text)))
        adapter.notifyItemInserted(adapter.data.size - 1)
        adapter.updateStates()
        input.text = null
        onSaveChanged(adapter.data)
    }
}
