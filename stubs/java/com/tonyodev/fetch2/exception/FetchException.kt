/*
 * Stand-in for the Fetch2 download library's exception (com.tonyodev.fetch2.exception), which no
 * registry serves.
 */
package com.tonyodev.fetch2.exception

open class FetchException(message: String) : RuntimeException(message)
