/*
 * Receives ad events as an integer code plus an optional payload.
 */
package app.ads

interface AdCallback {
    fun onAdEvent(event: Int, data: Any?)
}
