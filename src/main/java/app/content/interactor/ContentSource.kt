package app.content.interactor

import android.content.SharedPreferences
import android.webkit.CookieManager
import app.di2.PreferencesCookieJar
import app.usecase.ConnectivityAwareInteractor
import network.Disposable
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.util.regex.Pattern

/**
 * Which service takes a link: whether the app supports it, the service's interactor, and the
 * site's web session.
 */
interface ContentSource : Disposable {
    fun isSupportedUrl(url: String): Boolean

    fun getInteractor(url: String): ConnectivityAwareInteractor<*>?

    /** Starts the next scrape of the link's site with no cookies of earlier scrapes. */
    fun clearSession(url: String)

    /**
     * A sign-in made in a WebView: whether it shows in the cookies, and keeping its cookies for the
     * HTTP client (PreferencesCookieJar).
     */
    object CookieHelper {
        fun hasSignInCookie(urls: List<String>, pattern: String): Boolean =
            urls.any { url -> CookieManager.getInstance().getCookie(url)?.let { Pattern.matches(pattern, it) } == true }

        fun saveSignInCookies(preferences: SharedPreferences, urls: List<String>, pattern: String) {
            val editor = preferences.edit()
            for (url in urls) {
                val cookie = CookieManager.getInstance().getCookie(url) ?: continue
                val host = url.toHttpUrlOrNull()?.host ?: continue
                if (Pattern.matches(pattern, cookie)) editor.putString(PreferencesCookieJar.KEY + host, cookie)
            }
            editor.apply()
        }
    }
}
