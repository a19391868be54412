package app.model

/** A page of the usage guide: a picture and its text. */
class ImageTextData(@JvmField val imageRes: Int, @JvmField val text: String)
