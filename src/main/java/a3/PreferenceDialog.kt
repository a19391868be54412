package a3

/** A shown dialog of the app, as its button listeners get it. */
interface PreferenceDialog {
    fun dismiss()

    /** A button of the dialog was pressed: [result] tells which. */
    fun interface DismissListener {
        fun onDismiss(dialog: PreferenceDialog, result: DialogResult)
    }
}
