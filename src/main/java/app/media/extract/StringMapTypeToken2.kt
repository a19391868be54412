/*
 * Gson type token for deserializing a HashMap of String to String.
 */
package app.media.extract

import com.google.gson.reflect.TypeToken

internal class StringMapTypeToken2 : TypeToken<HashMap<String, String>>()
