/*
 * Gson type token for deserializing a List of String.
 */
package app.media.extract

import com.google.gson.reflect.TypeToken

internal class StringListTypeToken4 : TypeToken<List<String>>()
