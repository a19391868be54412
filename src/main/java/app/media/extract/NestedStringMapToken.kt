/*
 * Gson type token for a map of strings to string maps.
 */
package app.media.extract

import com.google.gson.reflect.TypeToken

class NestedStringMapToken : TypeToken<HashMap<String, HashMap<String, String>>>()
