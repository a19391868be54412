/*
 * Receives either a value with a null error, or an error.
 */
package app.usecase

interface ResultCallback<in T> {
    fun onResult(value: T?, error: Throwable?)
}
