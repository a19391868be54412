package storage

import android.view.View
import app.download.DialogClickListener

/** The download list's folder button (kind 2): the folder picker, as the free-space line opens it. */
class StorageActionListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        DialogClickListener(target, 0).onClick(v)
    }
}
