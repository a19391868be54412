package app.ui

import android.view.View
import android.widget.ImageView
import app.promo.PromoConstants
import com.bumptech.glide.Glide
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import h4.d_2

object ImageLoader {

    fun loadResource(view: ImageView, resId: Int?) {
        // Glide.with can throw if the view's host is already destroyed; failures go to Timber.e
        // instead.
        runCatching {
            Glide.with(view)
                .load(resId)
                .transition(d_2.c())
                .apply(o4.g_2()
                    .e()
                )
                .into(view)
        }.onFailure {
            timber.log.Timber.e(it)
        }

    }

    fun loadUrl(view: ImageView, url: String?) {
        runCatching {
            Glide.with(view)
                .load(url)
                .transition(PromoConstants.drawableTransition)
                .apply(o4.g_2()
                    .m(R.color.colorBlack10)
                    .i()
                )
                .into(view)
        }.onFailure {
            timber.log.Timber.e(it)
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden view takes no layout space.
     */
    fun View.setVisible(visible: Boolean) {
        this.visibility = if (visible) View.VISIBLE else View.GONE
    }

}
