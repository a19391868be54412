package callbacks

/** Hears that a shared dialog is being closed. */
fun interface DismissCallback {
    fun onDismiss()
}
