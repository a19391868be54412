package app.ads.slot

import android.graphics.drawable.Drawable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.ads.AdRequestInfo
import app.ads.NativeAdView2 as NativeAdHolder
import logging.Logger

/**
 * Native ad slot. Layouts are inflated per [bindAd] call into [containerView]
 * and cached in [layoutCache] keyed by layout resource; the cache is recycled
 * by [AdAttachListener] when the container is detached.
 */
internal class NativeAdView2(
    val containerView: ViewGroup,
    private val ctaButton: Button?,
) : NativeAdHolder {
    private val inflater: LayoutInflater =
        LayoutInflater.from(containerView.context.applicationContext)

    /**
     * Holds one entry per layout resource. Entries are never removed here, only recycled on
     * detach, so each layout is inflated at most once.
     */
    val layoutCache: SparseArray<NativeAdViews> = SparseArray()
    /**
     * Null until the first bindAd, so every view accessor returns null until then.
     */
    private var currentAd: NativeAdViews? = null

    init {
        containerView.addOnAttachStateChangeListener(AdAttachListener(this))
    }

    /** Set through [setMediaVisible]. */
    private var mediaReady: Boolean = false

    /** Set by [recordImpression]; keeps the external CTA button hidden until the next [bindAd]. */
    private var impressionPending: Boolean = false

    // ── View accessors for the current ad layout ───────────
    override fun getHeadlineView(): View? = currentAd?.thumbView
    override fun getMediaView(): View? = currentAd?.mediaView
    override fun getCallToActionButton(): Button? = currentAd?.ctaButton
    override fun getAdvertiserView(): TextView? = currentAd?.descriptionView
    override fun getBodyView(): View? = currentAd?.choicesContainer
    override fun getAdView(): View? = currentAd?.nativeAdLayout
    override fun getSocialContextView(): TextView? = currentAd?.socialContextView
    override fun getTitleView(): TextView? = currentAd?.titleView
    override fun getIconView(): View = containerView
    override fun hasMedia(): Boolean = mediaReady
    override fun setMediaVisible(visible: Boolean) { mediaReady = visible }
    override fun recordImpression() { impressionPending = true }
    override fun setIconContainer(adView: View) {
        // Shows the given view as the container's only child.
        containerView.removeAllViews()
        containerView.addView(adView)
    }
    override fun setClickable(clickable: Boolean) {
        // Shows or hides the container; the external CTA button follows it
        // unless an impression was recorded, in which case it stays hidden.
        val state = if (clickable) View.VISIBLE else View.GONE
        if (state != containerView.visibility) containerView.visibility = state
        if (!impressionPending) {
            if (ctaButton != null && ctaButton.visibility != state) ctaButton.visibility = state
        } else {
            if (ctaButton != null) ctaButton.visibility = View.GONE
        }
    }
    override fun bindAd(adID: AdRequestInfo, layoutRes: Int) {
        // A failed removal is logged and binding goes on.
        runCatching { containerView.removeAllViews() }.onFailure { Logger.d(it) }

        // Reuse the cached views for this layout, or inflate and cache them.
        val ad = layoutCache[layoutRes] ?: run {
            // Not attached here; addView below attaches it. The tag records the layout resource.
            val inflated = inflater.inflate(layoutRes, containerView, false).apply {
                tag = layoutRes
            }
            NativeAdViews(inflated, ctaButton).also { layoutCache.put(layoutRes, it) }
        }
        // A cached layout can be re-added only because the removal above detached it. addView
        // throws if the view still has a parent.
        containerView.addView(ad.adLayout)
        currentAd = ad
        // A new ad ends the pending impression, so setClickable controls the CTA button again.
        impressionPending = false
    }

    /** Sets the drawable when the current thumb view is an [ImageView]. */
    override fun setIcon(drawable: Drawable?) {
        (getHeadlineView() as? ImageView)?.setImageDrawable(drawable)
    }
}
