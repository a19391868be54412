package com.code.app.view.download.filelist

import app.paging.ListViewModel
import com.code.app.downloader.model.FileInfo

/** The add-download dialog's files; the presenter sets them, so there is nothing to fetch. */
class FileInfoListViewModel : ListViewModel<List<FileInfo>>() {
    override fun fetch() {}

    override fun reload() {}
}
