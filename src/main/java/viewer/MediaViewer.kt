package viewer

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import gallery.GalleryViewHolder
import mediaviewer.HLSFetch
import photo.ZoomableImageView
import viewerdata.ImageViewerConfig

/**
 * The full-screen gallery: the config's items as pages swiped sideways, one at a time, with the
 * custom view over them. The page shown is active (a video plays), the others are not.
 */
class MediaViewer<T>(context: Context, val config: ImageViewerConfig<T>) {
    val viewerDialog = ViewerDialog(context)

    fun show() {
        viewerDialog.show()
    }

    fun close() {
        viewerDialog.dismiss()
    }

    inner class ViewerDialog(context: Context) : Dialog(context) {
        val viewerView = HLSFetch<T>(context)

        init {
            val root = FrameLayout(context)
            root.addView(viewerView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            config.customView?.let { root.addView(it) }
            setContentView(root)
            viewerView.setup(config)
            setOnDismissListener { config.dismissListener?.invoke() }
        }

        override fun onStart() {
            super.onStart()
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
