/*
 * Wraps the nullable data object of a Pinterest resource response.
 */
package com.code.data.model.pinterest

class PinterestResponseResources {
    val data: PinterestResponseResourcesData? = null
}
