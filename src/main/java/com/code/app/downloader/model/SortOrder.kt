package com.code.app.downloader.model

/**
 * The order of a download list page; it travels to the service by name.
 */
enum class SortOrder {
    TITLE_ASC, TITLE_DESC, CREATED_ASC, CREATED_DESC, SIZE_ASC, SIZE_DESC
}
