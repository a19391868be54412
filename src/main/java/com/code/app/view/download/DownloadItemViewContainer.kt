/*
 * Exposes the DownloadItemView child, found by id once inflation finishes. Reading
 * downloadItemView before onFinishInflate runs throws UninitializedPropertyAccessException.
 */
package com.code.app.view.download

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

class DownloadItemViewContainer(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    lateinit var downloadItemView: DownloadItemView

    override fun onFinishInflate() {
        super.onFinishInflate()
        this.downloadItemView = findViewById<DownloadItemView>(R.id.downloadItemView)!!
    }
}
