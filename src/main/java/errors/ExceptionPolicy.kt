package errors

import app.reporting.ErrorReport

/** Where the app's errors are reported; the application sets it when it starts. */
object ExceptionPolicy {
    @JvmStatic
    var reporter: ErrorReport? = null
}
