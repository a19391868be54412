package app.media.extract

import com.code.data.model.webview.WebViewResult
import com.google.gson.reflect.TypeToken

// the type we use to deserialise the result each time
class WebViewResultListToken : TypeToken<List<WebViewResult>>()
