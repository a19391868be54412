package app.downloader.hls

import com.code.app.downloader.model.FileInfo

// Orders variants by bandwidth, highest first.
internal class DescendingFileInfoComparator : Comparator<FileInfo> {
    /**
     * The arguments are swapped, so the highest bandwidth sorts first.
     */
    override fun compare(o1: FileInfo, o2: FileInfo): Int = compareValues(o2.bandwidth, o1.bandwidth)
}
