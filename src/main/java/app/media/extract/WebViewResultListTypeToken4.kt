/*
 * Type token UrlResultHandler uses to read a status string as a list of WebViewResult.
 */
package app.media.extract

import com.code.data.model.webview.WebViewResult
import com.google.gson.reflect.TypeToken

class WebViewResultListTypeToken4 : TypeToken<List<WebViewResult>>()
