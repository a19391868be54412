/*
 * Declares an instantiable Settings subclass that adds no members of its own.
 */
package settings

class DefaultSettings : Settings()
