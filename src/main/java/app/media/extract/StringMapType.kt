/*
 * Gson type token describing HashMap of String to String for JSON objects.
 */
package app.media.extract

import com.google.gson.reflect.TypeToken

class StringMapType : TypeToken<HashMap<String, String>>()
