/*
 * Declares one yes-or-no check that takes an activity, which may be null.
 */
package app.admob

import android.app.Activity

interface AdShowGuard {
	fun canShow(activity: Activity?): Boolean
}
