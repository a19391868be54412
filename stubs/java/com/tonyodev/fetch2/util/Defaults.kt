/*
 * Stand-in for the defaults of the Fetch2 download library (com.tonyodev.fetch2.util), which no
 * registry serves: the shared logger, off until enabled, tagged "fetch2".
 */
package com.tonyodev.fetch2.util

import com.tonyodev.fetch2.FetchLogger

@JvmField
val defaultLogger = FetchLogger(false, "fetch2")
