/*
 * Gson type token for deserialising a list of strings.
 */
package app.media.extract

import com.google.gson.reflect.TypeToken

class StringListToken : TypeToken<List<String>>()
