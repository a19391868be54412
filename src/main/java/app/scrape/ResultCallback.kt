package app.scrape

import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Ref

internal class ResultCallback internal constructor(
	private val resultEmitter: zf.c_2<Pair<String, String>>,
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
		if (resultObject.isNotEmpty() && !(resultEmitter as gg.c_2.a_2<*>).d()) {
			foundResources.element = true
			if (!(resultEmitter as gg.c_2.a_2<*>).d()) {
				resultEmitter.b(Pair(resultObject, url))
			}
		}
		
		if (pcMode && !(resultEmitter as gg.c_2.a_2<*>).d()) {
			if (!foundResources.element) {
				try {
					(resultEmitter as gg.c_2.a_2<*>).e(
						Exception("WebViewScraper ${owner.instanceId} could not find json data")
					)
					
				} catch (t: Throwable) {
					(resultEmitter as gg.c_2.a_2<*>).e(t)
				}
			
			} else {
				resultEmitter.onComplete()
			}
		}
	}
}
