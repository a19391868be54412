/*
 * Every method forwards straight to Timber at a fixed level, and several names share a level:
 * debug, logDebug and log(String) log at debug level, while error, logError and logThrowable log
 * at error level.
 */
package logging

import timber.log.Timber

/**
 * The app's one logger: messages take String.format arguments, throwables are logged with their
 * stack trace. Everything goes to Timber.
 */
object Logger {
    /**
     * Both fields are the object itself, exposed as static fields for Java callers.
     */
    @JvmField
    val instance: Logger = this
    @JvmField
    val logger: Logger = this

    @JvmStatic fun d(t: Throwable?) = Timber.d(t)
    @JvmStatic fun debug(message: String, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun logDebug(message: String, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun log(message: String, vararg args: Any?) = Timber.d(message, *args)
    /**
     * Unlike log(String), this overload logs at error level.
     */
    @JvmStatic fun log(t: Throwable?) = Timber.e(t)
    @JvmStatic fun info(message: String, vararg args: Any?) = Timber.i(message, *args)
    @JvmStatic fun logInfo(message: String, vararg args: Any?) = Timber.i(message, *args)
    @JvmStatic fun warn(message: String, vararg args: Any?) = Timber.w(message, *args)
    @JvmStatic fun logWarning(t: Throwable?) = Timber.w(t)
    @JvmStatic fun error(t: Throwable?) = Timber.e(t)
    @JvmStatic fun error(message: String, vararg args: Any?) = Timber.e(message, *args)
    @JvmStatic fun errorWithMessage(t: Throwable?, message: String) = Timber.e(t, message)
    @JvmStatic fun logError(t: Throwable?) = Timber.e(t)
    @JvmStatic fun logError(message: String, vararg args: Any?) = Timber.e(message, *args)
    @JvmStatic fun logThrowable(t: Throwable?) = Timber.e(t)
}
