/*
 * Gson type token for deserializing a List of WebViewResult.
 */
package app.media.extract

import com.code.data.model.webview.WebViewResult
import com.google.gson.reflect.TypeToken

internal class WebViewResultListTypeToken3 : TypeToken<List<WebViewResult>>()
