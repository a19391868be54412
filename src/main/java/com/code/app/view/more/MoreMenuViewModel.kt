/*
 * A list view model whose reload and fetch do nothing when called.
 */
package com.code.app.view.more

import app.paging.ListViewModel
import more.MoreMenuItem

class MoreMenuViewModel : ListViewModel<kotlin.collections.List<MoreMenuItem>>() {

    override fun reload() = Unit

    override fun fetch() = Unit
}
