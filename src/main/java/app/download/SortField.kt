package app.download

/** The field the download list is sorted by; with a [SortDirection] it makes the service's SortOrder. */
enum class SortField { NAME, SIZE, MODIFIED }

enum class SortDirection { ASC, DESC }
