/*
 * Gson type token for a list of WebViewResult, used by FallbackScrapeCallback.
 */
package app.media.extract

import com.code.data.model.webview.WebViewResult
import com.google.gson.reflect.TypeToken

class WebViewResultListTypeToken : TypeToken<List<WebViewResult>>()
