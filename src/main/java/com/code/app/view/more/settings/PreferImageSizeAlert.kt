/*
 * Dialog configurator for the prefer-maximum-image-size warning, setting its title, a message
 * formatted through the fragment's string resources, and a plain got-it button.
 */
package com.code.app.view.more.settings

import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import ui.dialog2.DialogBuilder

internal class PreferImageSizeAlert(private val fragment: SettingsActivity.SettingsFragment) :
    Function1<DialogBuilder, Unit> {
    override fun invoke(alert: DialogBuilder) {
        alert.titleId = R.string.pref_title_prefer_image_size_max
        alert.message = fragment.getString(R.string.message_warning_prefer_image_size_max, "Tiktok")
        alert.setPositiveButton(R.string.btn_got_it, null)
    }
}
