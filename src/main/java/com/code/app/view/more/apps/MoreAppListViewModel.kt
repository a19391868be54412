/*
 * Publishes the app list from the shared config to reset. reload just fetches again, and a null
 * list leaves the current value as it is.
 */
package com.code.app.view.more.apps

import app.download.provider.AppConfigHolder
import com.code.domain.app.model.App
import app.paging.ListViewModel

class MoreAppListViewModel : ListViewModel<List<App>>() {

    override fun reload() {
        fetch()
    }

    override fun fetch() {
        val apps = AppConfigHolder.config.apps
        if (apps != null) {
            reset.value = apps
        }
    }
}
