/*
 * Gson type token describing List<String> for deserializing JSON string arrays.
 */
package app.media.extract

import com.google.gson.reflect.TypeToken

class StringListTypeToken5 : TypeToken<List<String>>()
