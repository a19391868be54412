package session

import android.content.SharedPreferences
import android.webkit.CookieManager
import app.di2.PreferencesCookieJar

/** The sites' sign-in session: the WebView's cookies and the copies the HTTP client keeps. */
object SignInSession {
    object Clearer {
        fun clear(preferences: SharedPreferences) {
            val editor = preferences.edit()
            preferences.all.keys.filter { it.startsWith(PreferencesCookieJar.KEY) }.forEach { editor.remove(it) }
            editor.apply()
            CookieManager.getInstance().removeAllCookies(null)
        }
    }
}
