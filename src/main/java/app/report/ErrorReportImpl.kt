/*
 * Reports a throwable to Firebase Crashlytics without blocking the caller. A coroutine on the IO
 * dispatcher wraps it in a new exception that repeats its message and keeps the original throwable
 * as the cause.
 */
package app.report

import app.reporting.ErrorReport
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ErrorReportImpl : ErrorReport {
    override fun report(e: Throwable) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val manualException = Exception("Manual exception: ${e.message}", e)
                    FirebaseCrashlytics.getInstance().recordException(manualException)
                } catch (t: Throwable) {
                    // failures while reporting are ignored
                }
            }
        }
    }
}
