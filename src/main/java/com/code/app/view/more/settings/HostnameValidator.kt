/*
 * Accepts any non-empty string as a host name; an empty string shows an error toast on the
 * activity and returns false.
 */
package com.code.app.view.more.settings

import androidx.fragment.app.FragmentActivity
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import app.media3.ActivityUtils

class HostnameValidator(private val activity : FragmentActivity) : (String) -> Boolean {

    override fun invoke(it: String): Boolean {
        val valid = it.isNotEmpty()
        if (!valid) {
            ActivityUtils.showToast(activity, R.string.error_hostname_empty, 0)
        }
        return valid
    }
}
