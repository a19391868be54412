/*
 * Keeps a list of hostnames in shared preferences as one comma-separated string. reload parses the
 * stored string into ListInputItem entries and publishes them through reset, and saveChanged
 * writes a list back joined with commas. fetch does nothing, so reload is the only path that loads
 * data.
 */
package com.code.app.view.main.listinput

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.viewModelScope
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import ui.dialog.ListInputItem
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.paging.ListViewModel

class ListInputViewModel : ListViewModel<List<ListInputItem>>() {

    @Inject
    lateinit var context: Context
    @Inject
    lateinit var prefs: SharedPreferences

    override fun reload() {
        loadItemList()
    }

    override fun fetch() {
    }

    fun saveChanged(items: List<ListInputItem>) {
        with(prefs.edit()) {
            putString(
                context.getString(R.string.pref_key_download_whitelist_hostnames),
                items.joinToString(separator = ",")
            )
            // apply commits the edit in memory at once and writes it to disk in the background, so
            // saveChanged does not wait on storage.
            apply()
        }
    }

    private fun loadItemList() = viewModelScope.launch {
        val hostnamePreference = prefs.getString(
            context.getString(R.string.pref_key_download_whitelist_hostnames),
            null
        )

        // Empty pieces are dropped, so a missing preference or an empty string gives an empty list
        // and "a,,b" gives just a and b.
        val hostnames = hostnamePreference?.split(",")
            ?.mapNotNull { value -> value.takeIf { it.isNotEmpty() }?.let { ListInputItem(value) } }
            ?: emptyList()

        reset.value = hostnames.toList()
    }
}
