/*
 * Dialog configurator that fills a builder with the parallel-segments settings error message and a
 * single got-it button with no click action.
 */
package com.code.app.view.more.settings

import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import ui.dialog2.DialogBuilder

internal object ParallelSegmentsAlert : Function1<DialogBuilder, Unit> {
    override fun invoke(alert: DialogBuilder) {
        alert.messageId = R.string.error_download_parallel_segments_settings
        alert.setPositiveButton(R.string.btn_got_it, null)
    }
}
