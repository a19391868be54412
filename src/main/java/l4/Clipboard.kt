@file:JvmName("ClipboardUtils")

package l4

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

/** Puts [clip] on the clipboard and says so with the message [messageRes] (no message without a context). */
fun copyToClipboard(clipboard: ClipboardManager, clip: ClipData, context: Context?, messageRes: Int) {
    clipboard.setPrimaryClip(clip)
    context?.let { Toast.makeText(it, messageRes, Toast.LENGTH_SHORT).show() }
}
