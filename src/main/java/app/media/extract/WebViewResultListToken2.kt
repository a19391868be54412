/*
 * Gson type token describing List of WebViewResult for deserializing JSON arrays.
 */
package app.media.extract

import com.code.data.model.webview.WebViewResult
import com.google.gson.reflect.TypeToken

class WebViewResultListToken2 : TypeToken<List<WebViewResult>>()
