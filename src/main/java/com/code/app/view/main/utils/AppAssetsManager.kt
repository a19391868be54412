/*
 * Answers string lookups from native code under the "tiktok" group; getAssetMap returns an empty
 * map when the native result is not a HashMap.
 */
package com.code.app.view.main.utils

import prefs.StringLookup

object AppAssetsManager : StringLookup {
    override fun getString(key: String): String {
        return getVal("tiktok", key, false)
    }

    override fun getAssetMap(): HashMap<String, String> {
        @Suppress("UNCHECKED_CAST")
        return getAll("tiktok", false) as? HashMap<String, String>
            ?: hashMapOf()
    }

    private external fun getVal(group: String, key: String, safe: Boolean): String
    private external fun getAll(group: String, safe: Boolean): Any?
}
