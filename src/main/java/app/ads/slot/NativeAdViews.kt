/*
 * Holds the views found by id in one inflated native ad layout. It looks them up once at
 * construction, so NativeAdView2 can cache one instance per layout resource and hand these views
 * out through its accessors. Every reference is nullable because a layout may omit any id, and
 * AdAttachListener calls recycle on detach.
 */
package app.ads.slot

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import logging.Logger
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

internal class NativeAdViews(
    internal val adLayout: View,
    ctaButton: Button?,
) {
    /**
     * Each lookup searches only the subtree of adLayout and yields null when that id is absent;
     * NativeAdView2's accessors pass that null on unchanged.
     */
    val nativeAdLayout: View? = adLayout.findViewById(R.id.nativeAdLayout)
    val thumbView: View? = adLayout.findViewById(R.id.ivAdThumb)
    val descriptionView: TextView? = adLayout.findViewById(R.id.tvAdDescription)
    val titleView: TextView? = adLayout.findViewById(R.id.tvAdTitle)
    val socialContextView: TextView? = adLayout.findViewById(R.id.tvSocialContext)
    val choicesContainer: ViewGroup? = adLayout.findViewById(R.id.adChoiceContainer)
    val ctaButton: Button?

    val mediaView: View? = adLayout.findViewById(R.id.adMediaView)

    init {
        val adChoiceImage: ImageView? = adLayout.findViewById(R.id.adChoiceImage)
        // A CTA button passed in replaces the layout's own one, which is hidden.
        this.ctaButton = if (ctaButton != null) {
            adLayout.findViewById<Button>(R.id.btnCTA)?.visibility = View.GONE
            ctaButton
        } else {
            adLayout.findViewById(R.id.btnCTA)
        }

        val viewsToClick = mutableListOf<View>()
        val clickableViews = buildList<View> {
            if (this@NativeAdViews.ctaButton != null) add(this@NativeAdViews.ctaButton)
            if (titleView != null) add(titleView)
        }
        viewsToClick.addAll(clickableViews)
    }

    /** Clears image drawables and child views of this layout. */
    fun recycle() {
        // Any exception is logged and swallowed, so one failing layout does not stop
        // AdAttachListener's loop over the cache.
        runCatching {
            (thumbView as? ImageView)?.setImageDrawable(null)
            (mediaView as? ImageView)?.setImageDrawable(null)
            (mediaView as? ViewGroup)?.removeAllViews()
            choicesContainer?.removeAllViews()
        }.onFailure { Logger.d(it) }
    }
}
