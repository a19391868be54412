package app.di2

import android.content.SharedPreferences
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * The HTTP client's cookies, kept in the app's preferences as one "name=value; ..." line per host,
 * where a sign-in made in a WebView (ContentSource.CookieHelper) also puts its cookies.
 */
class PreferencesCookieJar(private val preferences: SharedPreferences) : CookieJar {

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        if (cookies.isEmpty()) return
        cookies.groupBy { it.domain }.forEach { (domain, group) ->
            val kept = LinkedHashMap<String, String>()
            load(domain, url).forEach { kept[it.name] = it.value }
            group.forEach { kept[it.name] = it.value }
            preferences.edit().putString(KEY + domain, kept.entries.joinToString("; ") { "${it.key}=${it.value}" }).apply()
        }
    }

    /** The cookies kept for the host and for each domain above it. */
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val hosts = generateSequence(url.host) { host -> host.substringAfter('.', "").takeIf { it.contains('.') } }
        return hosts.flatMap { load(it, url).asSequence() }.toList()
    }

    private fun load(host: String, url: HttpUrl): List<Cookie> =
        preferences.getString(KEY + host, null)?.split(';')?.mapNotNull { Cookie.parse(url, it.trim()) } ?: emptyList()

    companion object {
        const val KEY = "cookies_"
    }
}
