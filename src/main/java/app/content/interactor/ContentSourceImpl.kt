package app.content.interactor

import android.content.Context
import android.net.Uri
import android.webkit.CookieManager
import app.media2.getInteractor
import app.media2.isBooyahUrl
import app.media2.isFacebookUrl
import app.media2.isInstagramUrl
import app.media2.isNimotvUrl
import app.media2.isOmletUrl
import app.media2.isPinterestUrl
import app.media2.isRedditUrl
import app.media2.isTiktokUrl
import app.media2.isTumblrUrl
import app.media2.isTwitchUrl
import app.media2.isTwitterUrl
import app.executor.PostExecutionThread
import app.usecase.ConnectivityAwareInteractor
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import io.reactivex.rxjava3.schedulers.Schedulers
import resolver.MediaResolver
import rewards.RewardManager
import tokens.TokenSourceFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * The links of the services that R.string.include_services names; [interactors] holds each
 * service's interactor under its name ("instagram", "pinterest", ...), one over each of the
 * [resolvers] that the start registered.
 */
class ContentSourceImpl @JvmOverloads constructor(
    private val context: Context,
    val interactors: HashMap<String, ConnectivityAwareInteractor<*>> = HashMap(),
) : ContentSource {

    override fun isSupportedUrl(url: String): Boolean {
        val services = context.getString(R.string.include_services)
        return listOf(::isInstagramUrl, ::isTiktokUrl, ::isPinterestUrl, ::isFacebookUrl, ::isTwitterUrl, ::isTwitchUrl,
            ::isRedditUrl, ::isTumblrUrl, ::isBooyahUrl, ::isNimotvUrl, ::isOmletUrl).any { it(url, services) }
    }

    override fun getInteractor(url: String): ConnectivityAwareInteractor<*>? {
        resolvers.forEach { (name, resolver) ->
            interactors.getOrPut(name) { RewardManager(context, Schedulers.io(), TokenSourceFactory.InstanceHolder.INSTANCE.get() as PostExecutionThread, resolver) }
        }
        return getInteractor(context, url, interactors)
    }

    override fun clearSession(url: String) {
        val cookies = CookieManager.getInstance()
        val host = Uri.parse(url).host.orEmpty()
        cookies.getCookie(url)?.split(';')?.forEach { cookie ->
            cookies.setCookie(url, cookie.substringBefore('=').trim() + "=; Max-Age=0")
            // A cookie is replaced only under its own path and domain, so it is also expired at
            // the site's root, on the host alone and on the host and each parent domain.
            val expired = cookie.substringBefore('=').trim() + "=; Max-Age=0; Path=/"
            cookies.setCookie(url, expired)
            generateSequence(host) { it.substringAfter('.', "") }.takeWhile { it.contains('.') }
                .forEach { cookies.setCookie(url, "$expired; Domain=$it") }
        }
        cookies.flush()
    }

    override fun destroy() {
        interactors.values.forEach { it.destroy() }
    }

    companion object {
        /** The graph's resolvers under their services' names, registered as the start builds them. */
        @JvmField
        val resolvers = ConcurrentHashMap<String, MediaResolver>()
    }
}
