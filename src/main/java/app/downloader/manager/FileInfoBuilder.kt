/*
 * Turns a header probe for a URL into a FileInfo for the callback: on success it builds one from
 * the resolved file name, content length, MIME type and given fileUid, with a null error;
 * otherwise it passes null with the probe's error.
 */
package app.downloader.manager

import com.code.app.downloader.model.FileInfo

class FileInfoBuilder(
    private val callback: (FileInfo?, Throwable?) -> Unit,
    private val url: String,
    private val manager: TotalDownloadManager,
    private val fileUid: String,
) : (Map<String, List<String>>?, Long, Throwable?) -> Unit {
    override fun invoke(headers: Map<String, List<String>>?, contentLength: Long, error: Throwable?) {
        if (headers != null) {
             callback(
                 FileInfo(
                     url = url,
                     fileName = manager.resolveFileName(url, headers),
                     fileSize = contentLength,
                     mimeType = manager.getContentType(headers),
                     fileUid = fileUid
                 ), null
             )
        } else
            callback(null, error)
    }
}
