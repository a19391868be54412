/*
 * Gson type token describing List of String for deserializing JSON arrays.
 */
package app.media.extract

import com.google.gson.reflect.TypeToken

class StringListType : TypeToken<List<String>>()
