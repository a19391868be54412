/*
 * Hands CallbackProperty a callback that invalidates the receiving view.
 */
package app.view.ext

import android.view.View
import app.delegate.CallbackProperty

fun <T> View.viewProperty(initialValue: T): CallbackProperty<View, T>
	= CallbackProperty(initialValue) { invalidate() }
