package app.promo

import a3.DialogResult
import a3.PreferenceDialog
import android.content.Context
import com.code.domain.app.model.Promotion

/** The promotion's positive button ([kind] 0): its link opens, and the helper may show again. */
class PromotionLinkHandler(
    private val helper: PromotionHelper,
    private val promotion: Promotion,
    private val context: Context,
    val kind: Int
) : PreferenceDialog.DismissListener {
    override fun onDismiss(dialog: PreferenceDialog, result: DialogResult) {
        helper.openLink(context, promotion.link ?: "")
        helper.promotionShown = false
    }
}
