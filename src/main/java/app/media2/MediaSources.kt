/*
 * Maps a media URL to a per-service interactor or to a content selector from the app config, and
 * decodes a selector's encrypted fields. Both getInteractor and selectorForUrl read the
 * "include_services" string resource, then test the URL against the service predicates in a fixed
 * order and stop at the first match. A predicate matches only if that resource text contains the
 * service's name, and then matches the whole URL against the selector's patSupportUrl from
 * AppConfigHolder.config. If the selector or its pattern is null, the predicate uses a built-in
 * regex instead. In this code, decodeSelectorFields is what fills pattern from patternIf.
 */
package app.media2

import android.content.Context
import java.util.regex.Pattern as RegexUtils
import app.download.provider.AppConfigHolder
import app.download.provider.DataUtils
import app.usecase.ConnectivityAwareInteractor
import com.code.data.utils.EncryptUtils
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.ContentPattern
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.RequireLoginInfo
import com.google.gson.reflect.TypeToken
import logging.Logger

// Decrypts and parses the encoded login info and pattern of the selector.
fun decodeSelectorFields(dataUtils: DataUtils, selector: ContentSelector?) {
    // If selector is null, nothing is evaluated. If loginIf is null, rlgnInfo is set to null,
    // which overwrites any earlier value.
    selector?.rlgnInfo = selector?.loginIf?.let {
        dataUtils.fromJson(EncryptUtils.decrypt(it, null, null), object : TypeToken<RequireLoginInfo>() {}.type)
    }
    // Unlike rlgnInfo, pattern is replaced only when patternIf has text, so a null or empty
    // patternIf leaves the current pattern as it is. The null-safe check is false for a null
    // selector, so that case is skipped.
    if (!selector?.patternIf.isNullOrEmpty()) {
        selector?.pattern = selector?.patternIf?.let {
            dataUtils.fromJson(
                EncryptUtils.decrypt(it, null, null),
                object : TypeToken<ContentPattern>() {}.type
            )
        }
    }
}

fun getInteractor(
    context: Context,
    url: String,
    interactors: HashMap<String, ConnectivityAwareInteractor<*>>
): ConnectivityAwareInteractor<*>? {
    // getIdentifier returns 0 when the resource does not exist, which gives null. Any exception is
    // logged and also gives null. With null, every predicate branch below yields null rather than
    // true, so the result is null.
    val fbResId = try {
        val resource = context.packageName
        context.resources.getIdentifier("include_services", "string", resource).let {
            if (it != 0) context.getString(it) else null
        }
    } catch (e: Exception) {
        Logger.d(e)
        null
    }
    // The first matching branch wins, so the order decides the result for a URL that more than one
    // pattern accepts. This order is not the same as the one in selectorForUrl.
    val name = when {
        fbResId?.let { isInstagramUrl(url, it) } == true -> "instagram"
        fbResId?.let { isTiktokUrl(url, it) } == true -> "tiktok"
        fbResId?.let { isPinterestUrl(url, it) } == true -> "pinterest"
        fbResId?.let { isFacebookUrl(url, it) } == true -> "facebook"
        fbResId?.let { isTwitterUrl(url, it) } == true -> "twitter"
        fbResId?.let { isTwitchUrl(url, it) } == true -> "twitch"
        fbResId?.let { isRedditUrl(url, it) } == true -> "reddit"
        fbResId?.let { isTumblrUrl(url, it) } == true -> "tumblr"
        fbResId?.let { isBooyahUrl(url, it) } == true -> "booyah"
        fbResId?.let { isNimotvUrl(url, it) } == true -> "nimotv"
        fbResId?.let { isOmletUrl(url, it) } == true -> "omlet"
        else -> null
    }
    // The map is looked up by the lowercase name chosen above. A missing key gives null, just as
    // no match does.
    return if (name != null) interactors.get(name) else null
}

fun selectorForUrl(
    context: Context,
    config: AppConfig,
    url: String,
): ContentSelector? {
    // This is the same resource lookup as in getInteractor, with the same results for a missing
    // resource or an exception.
    val fbResId = try {
        val resource = context.packageName
        context.resources.getIdentifier("include_services", "string", resource).let {
            if (it != 0) context.getString(it) else null
        }
    } catch (e: Exception) {
        Logger.d(e)
        null
    }
    val selector = when {
        fbResId?.let { isInstagramUrl(url, it) } == true -> config.instagramSelector
        fbResId?.let { isFacebookUrl(url, it) } == true -> config.facebookSelector
        fbResId?.let { isTiktokUrl(url, it) } == true -> config.tiktokSelector
        fbResId?.let { isPinterestUrl(url, it) } == true -> config.pinterestSelector
        fbResId?.let { isTwitterUrl(url, it) } == true -> config.twitterSelector
        fbResId?.let { isTwitchUrl(url, it) } == true -> config.twitchSelector
        fbResId?.let { isRedditUrl(url, it) } == true -> config.redditSelector
        fbResId?.let { isTumblrUrl(url, it) } == true -> config.tumblrSelector
        // The Booyah branch returns bypassSelector, which is also the field whose pattern
        // isBooyahUrl reads.
        fbResId?.let { isBooyahUrl(url, it) } == true -> config.bypassSelector
        fbResId?.let { isNimotvUrl(url, it) } == true -> config.nimTvSelector
        fbResId?.let { isOmletUrl(url, it) } == true -> config.omlSelector
        else -> null
    }
    // The result is null when no predicate matched or the resource could not be read.
    return selector
}

/**
 * Check if URL is TikTok URL.
 *
 * @param mediaUrl URL
 * @return Boolean
 */
fun isTiktokUrl(mediaUrl: String, fbResId: String): Boolean {
    // contains is a case-sensitive substring test. A resource text of "instagram,tiktok" enables
    // this check, but "TikTok" does not.
    return if (fbResId.contains("tiktok", ignoreCase = false)) {
        val tiktokExpr =
            AppConfigHolder.config.tiktokSelector?.pattern?.patSupportUrl ?: ".*(tiktok\\.com)+.*"
        RegexUtils.matches(tiktokExpr, mediaUrl)
    } else {
        false
    }
}

/**
 * Check if URL is Instagram URL.
 *
 * @param mediaUrl URL
 * @return Boolean
 */
fun isInstagramUrl(mediaUrl: String, fbResId: String): Boolean {
    return if (fbResId.contains("instagram", ignoreCase = false)) {
        val instaExpr =
            AppConfigHolder.config.instagramSelector?.pattern?.patSupportUrl ?: ".*(instagram\\.com|instagr\\.am)+.*"
        RegexUtils.matches(instaExpr, mediaUrl)
    } else {
        false
    }
}

/**
 * Check if URL is Pinterest URL.
 *
 * @param mediaUrl URL
 * @return Boolean
 */
fun isPinterestUrl(mediaUrl: String, fbResId: String): Boolean {
    return if (fbResId.contains("pinterest", ignoreCase = false)) {
        val pinterestExpr =
            AppConfigHolder.config.pinterestSelector?.pattern?.patSupportUrl ?: ".*(pinterest\\.com|pin\\.it)+.*"
        RegexUtils.matches(pinterestExpr, mediaUrl)
    } else {
        false
    }
}

/**
 * Check if URL is Facebook URL.
 *
 * @param mediaUrl URL
 * @return Boolean
 */
fun isFacebookUrl(mediaUrl: String, fbResId: String): Boolean {
    return if (fbResId.contains("facebook", ignoreCase = false)) {
        val facebookExpr =
            AppConfigHolder.config.facebookSelector?.pattern?.patSupportUrl ?: ".*(facebook\\.com|fb\\.watch)+.*"
        RegexUtils.matches(facebookExpr, mediaUrl)
    } else {
        false
    }
}

/**
 * Check if URL is Booyah URL.
 *
 * @param mediaUrl URL
 * @return Boolean
 */
fun isBooyahUrl(mediaUrl: String, fbResId: String): Boolean {
    return if (fbResId.contains("booyah", ignoreCase = false)) {
        val booyahExpr =
            AppConfigHolder.config.bypassSelector?.pattern?.patSupportUrl ?: ".*(booyah\\.live)+.*"
        RegexUtils.matches(booyahExpr, mediaUrl)
    } else {
        false
    }
}

/**
 * Check if URL is Twitter URL.
 *
 * @param mediaUrl URL
 * @return Boolean
 */
fun isTwitterUrl(mediaUrl: String, fbResId: String): Boolean {
    return if (fbResId.contains("twitter", ignoreCase = false)) {
        val twitterExpr =
            AppConfigHolder.config.twitterSelector?.pattern?.patSupportUrl ?: ".*(twitter\\.com)+.*"
        RegexUtils.matches(twitterExpr, mediaUrl)
    } else {
        false
    }
}

/**
 * Check if URL is Twitch URL.
 *
 * @param mediaUrl URL
 * @return Boolean
 */
fun isTwitchUrl(mediaUrl: String, fbResId: String): Boolean {
    return if (fbResId.contains("twitch", ignoreCase = false)) {
        val twitchTvExpr =
            AppConfigHolder.config.twitchSelector?.pattern?.patSupportUrl ?: ".*(twitch\\.tv)+.*"
        RegexUtils.matches(twitchTvExpr, mediaUrl)
    } else {
        false
    }
}

/**
 * Check if URL is Reddit URL.
 *
 * @param mediaUrl URL
 * @return Boolean
 */
fun isRedditUrl(mediaUrl: String, fbResId: String): Boolean {
    return if (fbResId.contains("reddit", ignoreCase = false)) {
        val redditExpr =
            AppConfigHolder.config.redditSelector?.pattern?.patSupportUrl ?: ".*(reddit\\.com|redd\\.it)+.*"
        RegexUtils.matches(redditExpr, mediaUrl)
    } else {
        false
    }
}

/**
 * Check if URL is Tumblr URL.
 *
 * @param mediaUrl URL
 * @return Boolean
 */
fun isTumblrUrl(mediaUrl: String, fbResId: String): Boolean {
    return if (fbResId.contains("tumblr", ignoreCase = false)) {
        val tumblrExpr =
            AppConfigHolder.config.tumblrSelector?.pattern?.patSupportUrl ?: ".*(tumblr\\.com|/post/)+.*"
        RegexUtils.matches(tumblrExpr, mediaUrl)
    } else {
        false
    }
}

/**
 * Check if URL is Nimotv URL.
 *
 * @param mediaUrl URL
 * @return Boolean
 */
fun isNimotvUrl(mediaUrl: String, fbResId: String): Boolean {
    // The resource key checked is "nimotv", while the fallback host is nimo.tv.
    return if (fbResId.contains("nimotv", ignoreCase = false)) {
        val nimotvExpr =
            AppConfigHolder.config.nimTvSelector?.pattern?.patSupportUrl ?: ".*(nimo\\.tv)+.*"
        RegexUtils.matches(nimotvExpr, mediaUrl)
    } else {
        false
    }
}

/**
 * Check if URL is OMLET URL.
 *
 * @param mediaUrl URL
 * @return Boolean
 */
fun isOmletUrl(mediaUrl: String, fbResId: String): Boolean {
    return if (fbResId.contains("omlet", ignoreCase = false)) {
        val omletExpr =
            AppConfigHolder.config.omlSelector?.pattern?.patSupportUrl ?: ".*(omlet\\.gg)+.*"
        RegexUtils.matches(omletExpr, mediaUrl)
    } else {
        false
    }
}
