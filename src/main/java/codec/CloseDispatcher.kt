package codec

import a3.DialogResult
import a3.PreferenceDialog
import app.promo.PromotionHelper

/**
 * The promotion dialog's close and neutral buttons: the dismissal is counted and the helper may
 * show a promotion again. It stood in app.promo.CallbackDispatcher (tag 0).
 */
class CloseDispatcher(val target: Any, val tag: Int) : PreferenceDialog.DismissListener {
    override fun onDismiss(
        param: PreferenceDialog,
        result: DialogResult,
    ) {
        val controller = target as PromotionHelper
        val prefs = controller.preferences
        val key = "LAST_PROMOTION_DISMISS_PREF_KEY"
        // A missing key reads as 0, so the first dismissal stores 1.
        prefs.edit().putInt(key, controller.preferences.getInt(key, 0) + 1).apply()
        controller.promotionShown = false
    }
}
