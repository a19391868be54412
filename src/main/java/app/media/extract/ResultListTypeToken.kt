/*
 * Gson type token describing List of WebViewResult, so erased generics still deserialize.
 */
package app.media.extract

import com.code.data.model.webview.WebViewResult
import com.google.gson.reflect.TypeToken

class ResultListTypeToken : TypeToken<List<WebViewResult>>()
