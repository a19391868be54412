/*
 * Turns a list input item into its title, which is the value saved for it.
 */
package com.code.app.view.more.settings

import ui.dialog.ListInputItem

object ValueSelector : (ListInputItem) -> String {

    override fun invoke(it: ListInputItem): String = it.title
}
