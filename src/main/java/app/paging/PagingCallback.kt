package app.paging

/** A host with pages (the main screen's tabs): the download list's toolbar navigation asks it to turn the page. */
interface PagingCallback {
    fun onPageRequested()
}
