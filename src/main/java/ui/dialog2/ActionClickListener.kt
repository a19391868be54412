package ui.dialog2

import android.view.View
import com.code.app.view.main.player.PlayerControlView

class ActionClickListener(
    val target: Any?,
    val actionType: Int
) : View.OnClickListener {

    companion object {
        private const val CALLBACK = 0
    }

    override fun onClick(v: View) {
        // `target` must match `actionType`, or the cast throws ClassCastException. Kinds 1 and 2
        // (the add-download dialog's image prompt, the download list's repost) are
        // DownloadScreenClickListener.
        when (actionType) {
            // A null target makes the click do nothing.
            CALLBACK -> {
                @Suppress("UNCHECKED_CAST")
                val dismissCallback = target as (() -> Unit)?
                dismissCallback?.invoke()
            }
            else -> {
                val dismiss = target as PlayerControlView
                dismiss.playerManager.stop()

                val controlView = dismiss.parent as View
                controlView.visibility = View.GONE
            }
        }
    }


}
