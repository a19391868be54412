/*
 * Binds FileInfo rows in a paged list and writes each row's edits back into its FileInfo: the
 * trimmed name goes to title, region fields pass through sanitizeName and parseTimeToMillis into
 * regionStart and regionEnd, and the spinner sets selectedChild. Only master files or items with
 * children get the link, resolution and region handlers, and validateRegionTimes marks bad times
 * at bind.
 */
package app.filelist.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.edit
import androidx.lifecycle.LifecycleOwner
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ListItemFileInfoBinding
import app.download.provider.AppConfigHolder
import app.paging.ItemViewHolder
import app.paging.PagedAdapter
import util.TimeFormatter
import com.code.app.downloader.model.FileInfo
import com.code.app.view.download.filelist.FileInfoListViewModel
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

class FileInfoListAdapter(
    recyclerView: RecyclerView,
    viewModel: FileInfoListViewModel,
    lifecycleOwner: LifecycleOwner
) : PagedAdapter<FileInfo, ListItemFileInfoBinding>(recyclerView, R.layout.list_item_file_info, viewModel, lifecycleOwner, null, null, null) {

    /**
     * CopyLinkClickListener sets this to true after a successful copy, and nothing here resets it.
     */
    @JvmField
    var linkCopied = false

    /**
     * ResolutionSelectedListener stores the chosen variant's height in these preferences.
     */
    val preferences = PreferenceManager.getDefaultSharedPreferences(recyclerView.context)

    override fun bindItem(holder: ItemViewHolder<ListItemFileInfoBinding>?, item: FileInfo) {
        super.bindItem(holder, item)

        val itemView = holder?.itemView ?: return

        val checkBox = itemView.findViewById<CheckBox>(R.id.cbSelect)
        checkBox?.apply {
            // The selection checkbox appears only when the list holds more than one item.
            visibility = if (itemCount > 1) View.VISIBLE else View.GONE
            setOnCheckedChangeListener(ItemSelectCheckListener(this@FileInfoListAdapter, holder))
        }

        val editText = itemView.findViewById<EditText>(R.id.etName)
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val title = s.toString().trim()
                // The item is looked up by the holder's current position when the edit happens,
                // not taken from bind time, and the edit is dropped if no item is found.
                getItemAt(holder.adapterPosition)?.title = title
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        editText?.error = item.validateMessage

        // Plain items stop here, so their rows get no link, resolution or region handlers.
        if (!item.isMasterFile && !item.hasChildren())
            return

        itemView.findViewById<ImageButton>(R.id.ibLink)?.setOnClickListener(
            CopyLinkClickListener(this, itemView, item)
        )

        itemView.findViewById<AppCompatSpinner>(R.id.spinnerDimens)?.onItemSelectedListener =
            ResolutionSelectedListener(item, this, holder)

        val etStart = itemView.findViewById<EditText>(R.id.regionStartTime)
        val etEnd   = itemView.findViewById<EditText>(R.id.regionEndTime)

        etStart?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // If sanitizeName calls setText, this watcher runs again with the cleaned text
                // before applyRegionTimes below, so both fields are reparsed after each change.
                sanitizeName(s?.toString(), itemView.findViewById(R.id.regionStartTime) as EditText?)
                applyRegionTimes(
                    itemView.findViewById(R.id.regionStartTime),
                    itemView.findViewById(R.id.regionEndTime),
                    item
                )
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        etEnd?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                sanitizeName(s?.toString(), itemView.findViewById(R.id.regionEndTime) as EditText?)
                applyRegionTimes(
                    itemView.findViewById(R.id.regionStartTime),
                    itemView.findViewById(R.id.regionEndTime),
                    item
                )
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        etStart?.onFocusChangeListener = HLSFetch(this, itemView, item)
        etEnd?.onFocusChangeListener   = RegionEndFocusListener(this, itemView, item)


        etEnd?.hint = TimeFormatter.format(item.regionLength)


        val context = itemView.context
        // An empty name replaces validateMessage as the error, and the boolean that
        // validateRegionTimes returns is ignored here.
        if (editText?.text.isNullOrEmpty())
            editText?.error = context.getString(R.string.error_file_empty)
        validateRegionTimes(itemView.context, etStart, etEnd, item)
    }

    /**
     * Removes colons, then strips each two-character pair that is not followed by the end, so only
     * the last one or two characters remain: "1:23" becomes "123" and then "3", and "1234" becomes
     * "34". A second pass leaves the output unchanged, which ends the setText re-entry, and
     * exceptions from setText are swallowed.
     */
    private fun sanitizeName(raw: String?, editText: EditText?) {
        if (raw.isNullOrEmpty()) return
        val withoutColons = Regex(":").replace(raw, "")
        val cleaned = Regex("..(?!$)").replace(withoutColons, "")
        if (cleaned != raw) {
            try {
                editText?.setText(cleaned)
                editText?.setSelection(cleaned.length)
            } catch (_: Throwable) {}
        }
    }

    private fun applyRegionTimes(etStart: EditText?, etEnd: EditText?, item: FileInfo) {
        // A field that does not parse, including an empty one, stores 0.
        item.regionStart = parseTimeToMillis(etStart?.text?.toString() ?: "")
        item.regionEnd   = parseTimeToMillis(etEnd?.text?.toString() ?: "")
    }

    /**
     * Reads seconds, minutes:seconds or hours:minutes:seconds and returns milliseconds, so "1:05"
     * gives 65000. More than three parts, or any non-numeric part, gives 0, and an empty string
     * counts as one empty part.
     */
    fun parseTimeToMillis(timeStr: String): Long {
        val parts = timeStr.trim().split(":")
        return 1000L * try {
            when (parts.size) {
                1 -> parts[0].toLong()
                2 -> parts[0].toLong() * 60 + parts[1].toLong()
                3 -> parts[0].toLong() * 3600 + parts[1].toLong() * 60 + parts[2].toLong()
                else -> 0L
            }
        } catch (_: Throwable) {
            0L
        }
    }

    // Returns true when the start or end time is invalid.
    fun validateRegionTimes(
        context: Context,
        etStart: EditText?,
        etEnd: EditText?,
        item: FileInfo
    ): Boolean {
        var isError = false

        val s = item.regionStart
        val e = item.regionEnd
        val t = item.regionLength

        // When regionLength is 0 or less, the start check is skipped and any earlier start error
        // stays in place.
        if (t > 0) {
            if (s >= t) {
                etStart?.error = context.getString(R.string.error_invalid_time)
                isError = true
            } else {
                etStart?.error = null
            }
        }

        // End is invalid when it exceeds a positive length, or when it is set but not after start.
        // For example, length 60000, start 10000 and end 5000 gives an error, while an end of 0
        // never does.
        if (t in 1 until e || e in 1..s) {
            etEnd?.error = context.getString(R.string.error_invalid_time)
            isError = true
        } else {
            etEnd?.error = null
        }

        return isError
    }

    class ResolutionSelectedListener constructor(
        val item: FileInfo,
        val adapter: FileInfoListAdapter,
        val holder: ItemViewHolder<ListItemFileInfoBinding>
    ) : AdapterView.OnItemSelectedListener {

        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            // Choosing the index that is already selected does nothing, so no preference write or
            // row refresh happens.
            if (item.selectedChild == position) return

            // The index is stored before the bounds check, so a position with no child still
            // becomes selectedChild.
            item.selectedChild = position

            val child = item.children?.getOrNull(position) ?: return

            if (AppConfigHolder.config.shouldRememberResolution()) {
                val preferences = adapter.preferences
                preferences.edit {
                    putInt("prefer_resolution_height", child.dimensions.height)
                }
            }

            if (!child.thumbUrl.isNullOrEmpty()) {
                item.thumbUrl = child.thumbUrl
                // Asks the RecyclerView to redraw this row so that the variant's thumbnail is
                // shown.
                adapter.notifyItemChanged(holder.adapterPosition)
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
            // A value of -1 makes CopyLinkClickListener find no variant link and show its
            // empty-link error.
            item.selectedChild = -1
        }
    }
}
