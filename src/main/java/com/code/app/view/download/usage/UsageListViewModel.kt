package com.code.app.view.download.usage

import app.model.ImageTextData
import app.paging.ListViewModel

/** The usage guide's pages; they are all given at once, so there is nothing to fetch. */
class UsageListViewModel : ListViewModel<List<ImageTextData>>() {
    override fun fetch() {}

    override fun reload() {}
}
