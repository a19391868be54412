package ui

import android.content.Context
import app.media3.ActivityUtils

/** A short message at the bottom of the screen. */
fun Context.showToast(message: String) = ActivityUtils.showToast(this, message)

fun Context.showToastRes(resId: Int, duration: Int) = ActivityUtils.showToast(this, resId, duration)
