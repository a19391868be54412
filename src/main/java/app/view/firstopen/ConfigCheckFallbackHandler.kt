/*
 * While the activity is alive, applies the activity's config first. It then calls showForceUpdate
 * only when the received forceUpdateVersion exceeds 202207220 and forceUpdate is true. A null
 * config counts as version 0, and the error argument is ignored.
 */
package app.view.firstopen

import com.code.app.view.main.MainActivity
import com.code.domain.app.model.AppConfig

class ConfigCheckFallbackHandler(
    @Suppress("CanBePrimaryConstructorProperty")
    private val this_MainActivity: MainActivity
) : Function2<AppConfig?, Throwable?, Unit> {
    override fun invoke(appConfig: AppConfig?, e: Throwable?) {
        if (!this_MainActivity.isDestroyed && !this_MainActivity.isFinishing) {
            this_MainActivity.applyConfig()

            val fv = (appConfig?.forceUpdateVersion ?: 0)
            var b = false
            if (fv > 202207220) {
                if (appConfig != null && appConfig.forceUpdate) {
                    b = true
                }
                if (b) {
                    MainActivity.showForceUpdate(this_MainActivity)
                }
            }
        }
    }
}
