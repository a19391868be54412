/*
 * Exception subclass carrying only a message; its cause is always null.
 */
package exceptions

class StorageException(message: String) : Exception(message, null)
