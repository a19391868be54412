package base

/**
 * Base of the mappers from the sites' models to the app's.
 */
open class BaseMapper
