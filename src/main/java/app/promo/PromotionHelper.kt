/*
 * Shows at most one promotion dialog per helper. showDelayed posts a runnable on the main thread
 * after three seconds. loadImageThenShow fetches the promotion image with Glide and, on success or
 * failure alike, calls showDialog, which builds the message dialog with optional buttons, a header
 * and an auto-scrolling banner pager. The promotionShown flag is shared by showDialog and destroy,
 * so after either one no further dialog appears. preferences must be assigned before a dialog is
 * shown, since the shown promotion's id is stored there.
 */
package app.promo

import android.app.Activity
import app.codec.PromotionRunnable
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.ads.AdSettings
import banner.BannerPagerAdapter
import app.media.ItemClickListener
import bannercontrol.BannerController
import codec.CloseDispatcher
import com.code.app.easybanner.view.BannerViewPager
import com.code.domain.app.model.Promotion
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import app.listeners.dpToPx
import dialog.MessageDialog
import com.bumptech.glide.Glide
import imagetarget.ImageTarget
import imagetransition.ImageTransition
import logging.Logger
import network.Disposable
import app.media3.ActivityUtils

class PromotionHelper(val adSettings: AdSettings) : Disposable {
    lateinit var preferences: SharedPreferences
    var promotionShown = false

    fun loadImageThenShow(activity: Activity, promotion: Promotion, background: Drawable?) {
        // A destroyed or finishing activity gets no load and no dialog, since Glide.with rejects a
        // destroyed activity.
        if (activity.isDestroyed or activity.isFinishing) return
        if (!TextUtils.isEmpty(promotion.imageUrl)) {
            val request = Glide.with(activity)
                    .load(promotion.imageUrl)
            // Either outcome leads to showDialog, so a failed image only drops the header picture.
            request.into(object : ImageTarget() {
                override fun onLoadFailed(error: Drawable?) {
                    showDialog(activity, promotion, background, null)
                }

                override fun onResourceReady(resource: Drawable, transition: ImageTransition<in Drawable>?) {
                    showDialog(activity, promotion, background, resource)
                }
            })
        } else {
            showDialog(activity, promotion, background, null)
        }
    }

    /**
     * Empty links are ignored. FLAG_ACTIVITY_NEW_TASK is required because callers pass the
     * application context, and a failure such as no app handling the URI is logged and swallowed.
     */
    fun openLink(context: Context, link: String) {
        if (link.isNotEmpty()) try {
            val uri = Uri.parse(link)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (ignored: Throwable) {
            Logger.d(ignored)
        }
    }

    fun showDialog(activity: Activity, promotion: Promotion, background: Drawable?, image: Drawable?) {
        if (activity.isDestroyed or activity.isFinishing) return
        // The flag is set before building, so a dialog that fails to build is not retried either.
        if (promotionShown) return
        promotionShown = true
        val appContext = activity.applicationContext
        try {
            val builder = MessageDialog.Builder(activity)
            builder.autoDismiss = true
            builder.cancelable = true
            builder.canceledOnTouchOutside = false
            // Title and message are set only when non-empty; otherwise the builder keeps its own
            // values.
            promotion.title?.run {
                if (isNotEmpty()) builder.title = promotion.title.toString()
            }
            promotion.message?.run {
                if (isNotEmpty()) builder.message = promotion.message.toString()
            }
            // Each button is added only when its text is non-empty, and each gets its own listener
            // bound to this helper.
            promotion.positiveButtonText?.run {
                if (isNotEmpty()) {
                    builder.positiveText = promotion.positiveButtonText.toString()
                    builder.positiveListener = PromotionLinkHandler(this@PromotionHelper, promotion, appContext, 0)
                }
            }
            promotion.neutralButtonText?.run {
                if (isNotEmpty()) {
                    builder.neutralText = promotion.neutralButtonText.toString()
                    builder.neutralListener = CloseDispatcher(this@PromotionHelper, 0)
                }
            }
            promotion.negativeButtonText?.run {
                if (isNotEmpty()) {
                    builder.negativeText = promotion.negativeButtonText.toString()
                    builder.negativeListener = PromotionAnswerHandler(this@PromotionHelper, 1)
                }
            }
            // Without any configured button, offer a close button
            if (promotion.positiveButtonText == null
                    && promotion.negativeButtonText == null
                    && promotion.neutralButtonText == null) {
                // Only null counts as missing here: three empty texts skip both the buttons above
                // and this close button.
                builder.negativeText = builder.context.getString(R.string.btn_close)
                builder.negativeListener = CloseDispatcher(this@PromotionHelper, 1)
            }

            // Header type 1 shows the loaded image, and type 2 is used when there is none.
            if (image != null) {
                builder.headerImage = image
                builder.headerType = 1
            } else {
                builder.headerType = 2
            }

            // Without a background drawable the header falls back to the primary color.
            if (background == null) {
                builder.headerColor = ContextCompat.getColor(builder.context, R.color.colorPrimary)
            } else {
                builder.headerBackground = background
            }

            if (!promotion.bannerImages.isNullOrEmpty()) {
                val inflater = activity.layoutInflater
                val contentView = inflater.inflate(R.layout.dialog_promotion_content, null, false)

                //Change the height of popup banner
                if (ActivityUtils.getRealHeight(activity) > ActivityUtils.getRealWidth(activity)) {
                    // This applies in portrait only. The pager takes 55% of the real screen
                    // height, so a 2000 px tall screen gives 1100 px, and landscape keeps the
                    // layout's height.
                    val bannerView: BannerViewPager = contentView.findViewById<BannerViewPager>(R.id.bannerView)!!
                    val layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, ActivityUtils.getRealHeight(activity) * 55 / 100)
                    bannerView.layoutParams = layoutParams
                }

                builder.customView = contentView
                builder.paddingLeft = 0.dpToPx()
                builder.paddingRight = 0.dpToPx()
                builder.paddingTop = 10.dpToPx()
                builder.paddingBottom = 0.dpToPx()
                val pager = contentView.findViewById<BannerViewPager>(R.id.bannerView)!!

                val fac = MediaAdapterFactory()
                val adapter = BannerPagerAdapter(activity, fac)

                val bannerController = BannerController(pager, adapter)
                bannerController.viewPager?.let { pager ->
                    pager.setTransitionInterval(1000)
                }
                // Pages auto-scroll every 5000 ms and the item list loops.
                bannerController.autoScrollInterval = 5000L
                bannerController.startAutoScroll()
                bannerController.attachPager()
                bannerController.isInfiniteLoop = true
                val margin = 10.dpToPx()
                bannerController.viewPager?.pageMargin = margin
                // Each banner image entry becomes a PromoItem of type 1 with a 12 dp radius.
                val items = promotion.bannerImages.map {
                    PromoItem(it).apply {
                        type = 1
                        radius = 12.dpToPx()
                    }
                }
                bannerController.setItems(items)
                // A tap on page N opens entry N of bannerLinks through PromotionClickListener.
                bannerController.adapter.listener = PromotionClickListener(promotion, this, appContext)
            }
            MessageDialog(builder).show()

            // The id is recorded only after show returns, and any exception in building or showing
            // is logged and swallowed.
            preferences.edit().putString("LAST_PROMOTION_PREF_KEY", promotion.id).apply()
        } catch (ignored: Throwable) {
            Logger.d(ignored)
        }
    }

    class PromotionClickListener(
            private val promotion: Promotion,
            private val helper: PromotionHelper,
            private val appContext: Context
    ) : ItemClickListener {
        /**
         * Maps the tapped page to the link at the same index. With three images and two links,
         * tapping the third does nothing, and a null link list ignores every tap.
         */
        override fun onItemClick(position: Int, item: PromoItem, view: View) {
            val actionLinks: List<String> = promotion.bannerLinks ?: return
            if (position < 0 || position >= actionLinks.size) return
            helper.openLink(appContext, actionLinks[position])
        }
    }

    /** A destroyed helper shows no more promotion. */
    override fun destroy() {
        promotionShown = true
    }

    /**
     * Runs PromotionRunnable on the main thread 3000 ms later, and the handler keeps the activity
     * referenced until then.
     */
    fun showDelayed(activity: Activity, promotion: Promotion) {
        Handler(Looper.getMainLooper()).postDelayed(PromotionRunnable(
                this,
                activity,
                promotion,
                2), 3000)
    }
}
