/*
 * Holds a media entry's type, group, name and URI; isDefault and language default to empty
 * strings.
 */
package app.downloader.hls

data class MediaType(val type: String, val groupId: String, val name: String, val uri: String, val isDefault: String = "",
                     val language: String = ""
)
