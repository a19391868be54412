package startup

import app.report.ErrorReportImpl
import app.reporting.ErrorReport

/** The app's error sink: a handled or uncaught exception goes to crash reporting. */
object ErrorReporter : ErrorReport by ErrorReportImpl()
