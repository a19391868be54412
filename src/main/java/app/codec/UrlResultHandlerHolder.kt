package app.codec

import app.scrape.WebViewScrapper
import kotlin.jvm.internal.Ref
import logging.Logger

/**
 * Stops the scrapper that a stream keeps in [scrapper] when the stream is cancelled; nothing when
 * none was made yet. [kind] is the id under which the callers create it.
 */
class UrlResultHandlerHolder(private val scrapper: Ref.ObjectRef<out WebViewScrapper?>, val kind: Int) :
    io.reactivex.rxjava3.functions.Action {

    override fun run() {
        Logger.debug("Scrape stream cancelled")
        scrapper.element?.cancel()
    }
}
