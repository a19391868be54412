/*
 * A no-argument callable that expands a short link. When the selector's content pattern, or the
 * default pattern, captures group 1 in mediaUrl, the Pinterest service resolves the redirect.
 * Otherwise the url is returned unchanged.
 */
package app.media.extract

import com.code.domain.app.model.ContentSelector
import app.exception.NetworkException
import kotlin.jvm.internal.Lambda

internal class ShortLinkResolveAction(
  private val outer: PinterestService,
  private val mediaUrl: String,
  private val contentSelector: ContentSelector,
) : Lambda<String>(0),
  Function0<String> {

  override fun invoke(): String {
    val pinItPattern = contentSelector.contentPattern?.regex ?: ".*(pin.it).*"
    val pinItMatchResult = Regex(pinItPattern).find(mediaUrl)
    return if (pinItMatchResult?.groups?.get(1) != null) {
      try {
        outer.resolvePinterestRedirect(mediaUrl, contentSelector, 0)
      } catch (e: Throwable) {
        // A failure whose message mentions being unable to resolve the host is rethrown wrapped in
        // NetworkException, and every other throwable is rethrown as it is.
        e.message?.let {
          if (it.contains("Unable to resolve host")) {
            throw NetworkException(e)
          }
        }
        throw e
      }
    } else {
      mediaUrl
    }
  }
}
