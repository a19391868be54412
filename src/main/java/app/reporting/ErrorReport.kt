package app.reporting

/**
 * Reports a handled exception (ErrorReportImpl sends it to crash reporting).
 */
interface ErrorReport {
    fun report(e: Throwable)
}
