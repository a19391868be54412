package app.exception

/**
 * No saved app config could be read.
 */
class ConfigLoadException(message: String) : Exception(message)
