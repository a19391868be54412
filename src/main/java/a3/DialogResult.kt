package a3

/** The dialog button that was pressed. */
enum class DialogResult { POSITIVE, NEUTRAL, NEGATIVE }
