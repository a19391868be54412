/*
 * Declares one shared Settings instance as a Kotlin object, adding no members.
 */
package settings

object SharedSettings : Settings()
