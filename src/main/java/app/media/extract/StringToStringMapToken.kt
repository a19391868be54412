/*
 * Gson type token for deserialising a string-to-string HashMap.
 */
package app.media.extract

import com.google.gson.reflect.TypeToken

class StringToStringMapToken : TypeToken<HashMap<String, String>>()
