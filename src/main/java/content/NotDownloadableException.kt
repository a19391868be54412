package content

/**
 * The site said that the content at [url] cannot be downloaded.
 */
class NotDownloadableException(val url: String, val reason: Int) : Exception(url)
