package app.promo

import a3.DialogResult
import a3.PreferenceDialog

/**
 * The promotion's negative button: the user answered it, so it is not asked again soon, and the
 * helper may show again. It stood in app.codec.ActionDispatcher (kind 1).
 */
class PromotionAnswerHandler(val target: Any, val kind: Int) : PreferenceDialog.DismissListener {
    override fun onDismiss(dialog: PreferenceDialog, result: DialogResult) {
        val helper = target as PromotionHelper
        helper.preferences.edit()
            .putBoolean("LAST_PROMOTION_INTERACT_PREF_KEY", true)
            .apply()
        helper.promotionShown = false
    }
}
