package prefs

/**
 * Allows clients to look up individual string values by name.
 */
interface StringLookup {
    /**
     * Returns the value with the given [key] or `null` if no such value exists.
     */
    fun getString(key: String): String?

    /**
     * Returns a map of all values.
     */
    fun getAssetMap(): HashMap<String, String>
}
