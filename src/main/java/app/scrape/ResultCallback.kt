/*
 * Adapts scraper callback calls to an RxJava emitter: each non-empty result is emitted paired with
 * the constructor's url, and a call with pcMode true ends the stream, completing if any result has
 * been seen so far and failing otherwise.
 */
package app.scrape

import io.reactivex.rxjava3.core.FlowableEmitter
import kotlin.jvm.internal.Ref

internal class ResultCallback internal constructor(
	private val resultEmitter: FlowableEmitter<Pair<String, String>>,
	private val foundResources: Ref.BooleanRef,
	private val url: String,
	private val owner: WebViewScrapper
) : Function4<String, String, String, Boolean, Unit> {
	
	override fun invoke(
		resultObject: String,
		rurl: String,
		lastUrl: String,
		pcMode: Boolean
	) {
		if (resultObject.isNotEmpty() && !resultEmitter.isCancelled) {
			// foundResources is shared across calls, so a later pcMode call still sees results
			// emitted by earlier ones.
			foundResources.element = true
			if (!resultEmitter.isCancelled) {
				resultEmitter.onNext(Pair(resultObject, url))
			}
		}
		
		if (pcMode && !resultEmitter.isCancelled) {
			if (!foundResources.element) {
				try {
					resultEmitter.onError(
						Exception("WebViewScraper ${owner.instanceId} could not find json data")
					)
					
				} catch (t: Throwable) {
					resultEmitter.onError(t)
				}
			
			} else {
				resultEmitter.onComplete()
			}
		}
	}
}
