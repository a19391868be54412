package com.code.data.model.pinterest

/**
 * One entry of resource_responses: the resource name and its response's pin.
 */
class PinterestMultiResourcesResponses {
    val name: String? = null
    val response: PinPageResourceData? = null
}
