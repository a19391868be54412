package startup

import errors.ExceptionPolicy

/**
 * The app's handler of uncaught exceptions: the crash is recorded through the global error sink,
 * then the handler that was in place before runs.
 */
class CrashHandler(private val defaultUncaughtHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, error: Throwable) {
        try {
            ExceptionPolicy.reporter?.report(error)
        } finally {
            defaultUncaughtHandler?.uncaughtException(thread, error)
        }
    }
}
