/*
 * Receives a Glide drawable load and hands it to loadImageThenShow as the dialog's header
 * background, or null if loading failed, so that helper then loads the promotion image itself.
 */
package app.promo

import android.app.Activity
import android.graphics.drawable.Drawable
import com.code.domain.app.model.Promotion
import imagetarget.ImageTarget
import imagetransition.ImageTransition

class PromotionImageTarget(
        private val helper: PromotionHelper,
        private val activity: Activity,
        private val promotion: Promotion) : ImageTarget() {

    override fun onLoadFailed(error: Drawable?) {
        helper.loadImageThenShow(activity, promotion, null)
    }

    override fun onResourceReady(resource: Drawable, transition: ImageTransition<in Drawable>?) {
        val content = resource as Drawable
        helper.loadImageThenShow(activity, promotion, content)
    }
}
