/*
 * Loads images into ImageViews with Glide, fading each one in. It also offers thin aliases under
 * the names the bound layouts call. loadResource fits a drawable resource inside the view. loadUrl
 * crops an image to fill the view and shows colorBlack10 while it loads. Both log any Glide
 * failure and swallow it rather than crash.
 */
package app.ui

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

object ImageLoader {

    fun loadResource(view: ImageView, resId: Int?) {
        // Glide.with can throw if the view's host is already destroyed; failures go to Timber.e
        // instead.
        runCatching {
            Glide.with(view)
                .load(resId)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions()
                    .centerInside()
                )
                .into(view)
        }.onFailure {
            timber.log.Timber.e(it)
        }

    }

    fun loadUrl(view: ImageView, url: String?) {
        // Same failure handling as loadResource, but centerCrop fills the whole view and may cut
        // off edges.
        runCatching {
            Glide.with(view)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions()
                    .placeholder(R.color.colorBlack10)
                    .centerCrop()
                )
                .into(view)
        }.onFailure {
            timber.log.Timber.e(it)
        }
    }

    fun View.setVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden view also gives up its space in the layout.
        this.visibility = if (visible) View.VISIBLE else View.GONE
    }


    // The names the bound layouts call.
    fun loadImage(view: ImageView, url: String?) = loadUrl(view, url)

    fun loadUri(view: ImageView, url: String?) = loadUrl(view, url)

    fun setImageResource(view: ImageView, resId: Int) = loadResource(view, resId)

    /**
     * Unlike View.setVisibility, this takes a Boolean, not a visibility constant.
     */
    fun setVisibility(view: View, visible: Boolean) = view.setVisible(visible)
}
