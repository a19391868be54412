package db

/**
 * The network module of the dependency graph: the di2 providers of the HTTP client and of the
 * Retrofit APIs take it.
 */
class DelayedExecutor
