package com.code.data.model.pinterest

/**
 * The story_pin_data object of a pin; the media read from a pin come from its videos and images.
 */
class PinterestStoryPinData
