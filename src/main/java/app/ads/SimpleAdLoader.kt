/*
 * Loader base class that adds no behaviour to AdLoader2.
 */
package app.ads

abstract class SimpleAdLoader : AdLoader2()
