package callbacks

/** Hears the answer of the copied-link dialog: true when the link's files could not be read. */
fun interface SelectionCallback {
    fun onSelected(failed: Boolean)
}
