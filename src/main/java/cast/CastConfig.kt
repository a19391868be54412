package cast

import com.google.android.gms.cast.framework.CastOptions

/**
 * Holds the Cast options once CastOptionsProvider has built them.
 */
object CastConfig {
    var castOptions: CastOptions? = null
}
