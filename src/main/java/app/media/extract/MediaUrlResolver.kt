/*
 * Turns a path that may be relative into a URL against a base URL, and holds the context and
 * DataUtils that the scrape callbacks in this package reach through it.
 */
package app.media.extract

import android.content.Context
import app.executor.PostExecutionThread
import java.net.MalformedURLException
import java.net.URL
import app.download.provider.DataUtils

class MediaUrlResolver(
  val context: Context,
  val postExecutionThread: PostExecutionThread,
  val dataUtils: DataUtils,
) {

  /**
   * Resolves a path that is not absolute against the folder of the given url.
   */
  fun resolveUrl(path: String, url: URL): URL? {
    var path = path
    if (!path.startsWith("http")) {
      path = if (path.startsWith("/")) "${url.protocol}://${url.authority}$path" else url.toString().run {
        substring(0, lastIndexOf('/') + 1) + path
      }
    }
    // If the path still fails to parse, the error is logged and null is returned instead of
    // throwing.
    var resolvedUrl: URL? = null
    try {
      resolvedUrl = URL(path)
    } catch (e: MalformedURLException) {
      e.printStackTrace()
    }
    return resolvedUrl
  }
}
