package more

import app.config.AppConfig2
import app.media.WebViewResultMapper
import app.media.extract.MediaUrlResolver
import app.media3.ActivityUtils
import com.code.data.model.webview.WebViewResult
import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.functions.Function

/**
 * A result of the Twitter scrape as a MediaFile, its address rewritten by the selector's
 * replacements. [kind] is the id under which the callers create it.
 */
internal class ConfigUpdater(private val resolver: MediaUrlResolver, private val parser: AppConfig2, val kind: Int) :
    Function<WebViewResult, MediaFile> {

    override fun apply(result: WebViewResult): MediaFile {
        result.url = ActivityUtils.INSTANCE.applyReplacements(result.url, parser)
        return WebViewResultMapper().map(result)
    }
}
