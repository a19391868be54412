/*
 * Gson type token for a HashMap of string keys to string maps.
 */
package app.media.extract

import com.google.gson.reflect.TypeToken

internal class NestedStringMapTypeTokenAlt : TypeToken<HashMap<String, HashMap<String, String>>>()
