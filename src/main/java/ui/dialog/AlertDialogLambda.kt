/*
 * Fills a DialogBuilder with a fixed title and message, the given view as its content and a close
 * button that has no listener, and switches off cancelable.
 */
package ui.dialog

import android.view.View

import lambda.runtime.FunctionImpl

import ui.dialog2.DialogBuilder

import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

class AlertDialogLambda(val mainView :View):
	FunctionImpl<kotlin.Unit>(1),
	(DialogBuilder) -> kotlin.Unit {
	val title :Int = R.string.pref_title_download_whitelist_hostnames
	val message :Int = R.string.pref_summary_download_whitelist_hostnames

	override operator fun invoke(builder: DialogBuilder) {

		builder.apply {
			titleId = title
			messageId = this@AlertDialogLambda.message
			cancelable = false

			customView = mainView

			setPositiveButton(R.string.btn_close, null)
		}

	}
}
