/*
 * Single-method callback, usable as a lambda, that hands a StorageHandler to its receiver.
 */
package app.flavor

import dalraria.StorageHandler

fun interface ResultCallback {

    fun onResult(parser: StorageHandler)

}
