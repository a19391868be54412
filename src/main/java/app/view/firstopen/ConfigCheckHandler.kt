/*
 * While the activity is alive, calls showForceUpdate and stops if forceUpdateVersion exceeds
 * 202207220 and forceUpdate is true. In every other case it calls continueLaunch, including a null
 * config or an error.
 */
package app.view.firstopen

import com.code.app.view.main.MainActivity
import com.code.domain.app.model.AppConfig

class ConfigCheckHandler(
    @Suppress("CanBePrimaryConstructorProperty")
    private val this_MainActivity: MainActivity
) : Function2<AppConfig?, Throwable?, Unit> {
    override fun invoke(appConfig: AppConfig?, e: Throwable?) {
        if (!this_MainActivity.isDestroyed && !this_MainActivity.isFinishing) {
            val fv = (appConfig?.forceUpdateVersion ?: 0)
            var b = false
            if (fv > 202207220) {
                if (appConfig != null && appConfig.forceUpdate) {
                    b = true
                }
                if (b) {
                    MainActivity.showForceUpdate(this_MainActivity)
                    return
                }
            }
            this_MainActivity.continueLaunch()
        }
    }
}
