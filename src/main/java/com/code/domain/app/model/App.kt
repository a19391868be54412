package com.code.domain.app.model

/**
 * Another app of the developer, listed in the More tab from the config.
 */
class App {
    /**
     * Countries in which the entry is hidden; null shows it everywhere.
     */
    val countries: List<String>? = null

    val title: String? = null

    private val link: String? = null

    fun getLink(): String? = link
}
