/*
 * Renders one download row. The init block resolves the tints and status strings from resources
 * once; callers then pass a DownloadItem to setDownloadState, setProgress, setETA and setSpeed to
 * refresh the icon, progress bar, description, size, ETA and speed texts. Child views come through
 * findCachedView, which keeps findViewById results in viewCache so repeated updates skip tree
 * searches. onFinishInflate sets the bar's max before any progress is written. Only
 * setDownloadState picks colours; the other setters touch only their own fields.
 */
package com.code.app.view.download

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import app.download.DownloadItem
import app.promo.FileUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.code.app.downloader.model.DownloadStatus
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import java.io.FileNotFoundException
import java.util.Locale
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class DownloadItemView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * Maps view ids to found children. Only non-null lookups are stored, so an id absent from the
     * layout is searched again on every call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Scale for the progress bar: a progress fraction of 0.5 becomes 500 of 1000 steps, which is
     * finer than whole percents.
     */
    private val maxProgress = 1000
    private lateinit var progressTint: ColorStateList
    private lateinit var iconTint: ColorStateList
    private lateinit var errorTint: ColorStateList
    private lateinit var completedTint: ColorStateList

    private lateinit var failedMessage: String
    private lateinit var pausedMessage: String
    private lateinit var queuedMessage: String
    private lateinit var cancellingMessage: String
    private lateinit var connectingMessage: String
    private lateinit var downloadingMessage: String
    private lateinit var processingMessage: String
    private var tintDownloadedText: Boolean = false

    init {
        val resources = getContext().resources

        // Tint
        val progressColor =
                if ("tiktok".contains("_kc")) R.color.colorPrimary
                else R.color.text_valid

        // getColor(int, Theme) exists only from API 23, so older releases use the deprecated
        // single-argument overload to resolve the same colour resources.
        if (Build.VERSION.SDK_INT >= 23) {
            this.progressTint = ColorStateList.valueOf(resources.getColor(progressColor, null))
            this.iconTint = ColorStateList.valueOf(resources.getColor(R.color.colorIconTint, null))
            this.errorTint = ColorStateList.valueOf(resources.getColor(R.color.text_error, null))
            this.completedTint = ColorStateList.valueOf(resources.getColor(R.color.text_completed, null))
        } else {
            @Suppress("DEPRECATION")
            this.progressTint = ColorStateList.valueOf(resources.getColor(progressColor))
            @Suppress("DEPRECATION")
            this.iconTint = ColorStateList.valueOf(resources.getColor(R.color.colorIconTint))
            @Suppress("DEPRECATION")
            this.errorTint = ColorStateList.valueOf(resources.getColor(R.color.text_error))
            @Suppress("DEPRECATION")
            this.completedTint = ColorStateList.valueOf(resources.getColor(R.color.text_completed))
        }

        // Messages
        this.failedMessage = resources.getString(R.string.message_failed)
        this.pausedMessage = resources.getString(R.string.message_paused)
        this.queuedMessage = resources.getString(R.string.message_queued)
        this.cancellingMessage = resources.getString(R.string.message_cancelling)
        this.connectingMessage = resources.getString(R.string.message_connecting)
        this.downloadingMessage = resources.getString(R.string.message_downloading)
        resources.getString(R.string.message_completed)
        this.processingMessage = resources.getString(R.string.message_processing)

        tintDownloadedText = "tiktok".contains("_kc")
    }

    /**
     * Shared by setDownloadState and setDownloadStatusMessage. It always makes the description
     * visible, even if the layout starts it hidden.
     */
    fun showDescription(message: String, @ColorInt color: Int) {
        findCachedView<TextView>(R.id.tvDescription)!!.text = message
        findCachedView<TextView>(R.id.tvDescription)!!.setTextColor(color)
        findCachedView<TextView>(R.id.tvDescription)!!.visibility = View.VISIBLE
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Layout-editor previews return here, so no child lookups run there. At runtime the bar's
        // max is set to maxProgress, matching the scaling in setProgress.
        if (isInEditMode) return

        // Set max value for progress bar
        findCachedView<MaterialProgressBar>(R.id.progressBar)!!.max = maxProgress
    }

    /**
     * Statuses the when does not list keep the defaults of queued text, icon tint and unselected.
     * selected is true only for STARTED, CONNECTING and DOWNLOADING, and PROCESSING shares the
     * progress tint without selecting the button.
     */
    fun setDownloadState(download: DownloadItem) {
        var selected = false
        var tintColor = iconTint
        var statusMessage: String = queuedMessage

        when (download.status.status()) {
            DownloadStatus.QUEUED -> {
                statusMessage = queuedMessage
            }
            DownloadStatus.STARTED, DownloadStatus.CONNECTING -> {
                statusMessage = connectingMessage
                tintColor = progressTint
                selected = true
            }
            DownloadStatus.DOWNLOADING -> {
                statusMessage = downloadingMessage
                tintColor = progressTint
                selected = true
            }
            DownloadStatus.CANCELLING -> {
                statusMessage = cancellingMessage
            }
            DownloadStatus.COMPLETED -> {
                // A completed row shows the status's own description, or an empty string when it
                // has none.
                statusMessage = download.status.description() ?: ""
            }
            DownloadStatus.PROCESSING -> {
                statusMessage = processingMessage
                tintColor = progressTint
            }
            DownloadStatus.CANCELLED, DownloadStatus.PAUSED -> {
                statusMessage = pausedMessage
            }
            DownloadStatus.ERROR -> {
                tintColor = errorTint
                val err = download.status.error()
                // Errors are matched in order. First comes a message containing "File too large",
                // where the cause's message is read only when the error's own message is null.
                // Next comes a FileNotFoundException on the error or its direct cause. Anything
                // else, including a null error, shows the generic failure text.
                if ((err?.message ?: err?.cause?.message)?.contains("File too large") == true) {
                    statusMessage = context.getString(R.string.error_download_item_file_too_large)
                } else if (
                        (err as? FileNotFoundException) != null ||
                        (err?.cause as? FileNotFoundException) != null
                ) {
                    statusMessage = context.getString(R.string.error_download_item_file_not_found)
                } else {
                    statusMessage = failedMessage
                }
            }
            else -> {
            }
        }

        // The icon, the progress bar and, below, the size text all get the same tint, so one
        // status shows one colour.
        findCachedView<ImageButton>(R.id.ibDownload)!!.imageTintList = tintColor
        findCachedView<ImageButton>(R.id.ibDownload)!!.isSelected = selected

        findCachedView<MaterialProgressBar>(R.id.progressBar)!!.supportProgressTintList = tintColor

        // When tintDownloadedText is false, the size text follows the status colour as well.
        if (!tintDownloadedText)
            findCachedView<TextView>(R.id.tvDownloaded)!!.setTextColor(tintColor)

        // The description uses the tint list's default colour, because setTextColor here takes a
        // single colour int.
        showDescription(statusMessage, tintColor.defaultColor)

        if (download.status.status() == DownloadStatus.COMPLETED) {
            // The preview is used first and the thumbnail only when the preview is null or empty.
            // Glide loads it centre-cropped, with a transparent placeholder and a cross-fade.
            val preview = if (download.status.preview().isNullOrEmpty()) {
                download.status.thumbnail()
            } else {
                download.status.preview()
            }
            Glide.with(this).load(preview)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions().centerCrop().placeholder(R.color.transparent))
                .into(findCachedView<ImageView>(R.id.ivThumb)!!)
        }

        // With the file present, an unfinished download shows the formatProgress text, as for 5 MB
        // of 10 MB. Once downloaded reaches or passes total, only the formatSize of total is
        // shown.
        if (download.status.fileExists()) {
            val downloaded = download.status.downloaded()
            val total      = download.status.total()
            if (downloaded < total) {
                findCachedView<TextView>(R.id.tvDownloaded)!!.text = FileUtils.formatProgress(downloaded, total)
            } else {
                findCachedView<TextView>(R.id.tvDownloaded)!!.text = FileUtils.formatSize(total)
            }
        } else {
            // A completed download whose file is gone shows the not-found text. The bar's tint is
            // overridden with completedTint. An unfinished download with no file keeps whatever
            // size text was there before.
            if (download.status.status() == DownloadStatus.COMPLETED) {
                findCachedView<TextView>(R.id.tvDownloaded)!!.setText(R.string.error_file_not_found)
                if (!tintDownloadedText)
                    findCachedView<TextView>(R.id.tvDownloaded)!!.setTextColor(errorTint)

                findCachedView<MaterialProgressBar>(R.id.progressBar)!!.supportProgressTintList = completedTint
            }
        }
    }

    /**
     * Only the DOWNLOADING status shows an ETA; every other status hides the view with GONE. With
     * zero bytes downloaded the connecting text is shown, and a negative eta gives an empty
     * string.
     */
    fun setETA(download: DownloadItem) {
        if (download.status.status() == DownloadStatus.DOWNLOADING) {
            val eta: String
            if (download.status.downloaded() == 0L) {
                eta = connectingMessage
            } else {
                val etaMillis = download.status.eta()
                if (etaMillis < 0) {
                    eta = ""
                } else {
                    // Worked examples: 3,725,000 ms gives 3725 s, that is 1 h, 2 m and 5 s, shown
                    // as "ETA 1h 2m" with the seconds dropped. 125,000 ms gives "ETA  2m  5s",
                    // because %2d pads to width two. 9,000 ms gives "ETA 9s".
                    val totalSeconds = (etaMillis / 1000).toInt()
                    val hours = totalSeconds / 3600
                    val minutes = (totalSeconds - hours * 3600) / 60
                    val seconds = (totalSeconds - hours * 3600 - minutes * 60)
                    eta = when {
                        hours > 0 -> {
                            String.format(Locale.US, "ETA %dh %dm", hours, minutes)
                        }
                        minutes > 0 -> {
                            String.format(Locale.US, "ETA %2dm %2ds", minutes, seconds)
                        }
                        else -> {
                            String.format(Locale.US, "ETA %ds", seconds)
                        }
                    }
                }
            }

            findCachedView<TextView>(R.id.tvETA)!!.text = eta
            findCachedView<TextView>(R.id.tvETA)!!.setTextColor(iconTint.defaultColor)
            // Visibility is written only when it differs, both here and in the GONE branch below.
            if (findCachedView<TextView>(R.id.tvETA)!!.visibility != View.VISIBLE)
                findCachedView<TextView>(R.id.tvETA)!!.visibility = View.VISIBLE
        } else {
            if (findCachedView<TextView>(R.id.tvETA)!!.visibility != View.GONE)
                findCachedView<TextView>(R.id.tvETA)!!.visibility = View.GONE
        }
    }

    /**
     * The progress fraction is scaled twice with truncation. For 0.4257 the bar gets 425 of 1000
     * and the text shows "42%". Unlike setDownloadState, this updates the size text without
     * checking fileExists.
     */
    fun setProgress(download: DownloadItem) {
        // Set progress
        findCachedView<MaterialProgressBar>(R.id.progressBar)!!.progress = (download.status.progress() * maxProgress).toInt()

        // Set percentage
        val percent = (download.status.progress() * 100).toInt()
        // A negative percent leaves the percentage text empty instead of showing a negative
        // number.
        findCachedView<TextView>(R.id.tvPercent)!!.text =
                if (percent < 0) ""
                else String.format(Locale.US, "%d%%", percent)

        // Set downloaded
        when {
            // The same rule as in setDownloadState: formatProgress while downloaded is below
            // total, otherwise formatSize of total alone.
            download.status.downloaded() < download.status.total() -> {
                findCachedView<TextView>(R.id.tvDownloaded)!!.text = FileUtils.formatProgress(download.status.downloaded(), download.status.total())
            }
            else -> {
                findCachedView<TextView>(R.id.tvDownloaded)!!.text = FileUtils.formatSize(download.status.total())
            }
        }
    }

    /**
     * Speed is shown only while DOWNLOADING and is hidden otherwise. A negative speed clears the
     * text.
     */
    fun setSpeed(download: DownloadItem) {
        if (download.status.status() == DownloadStatus.DOWNLOADING) {
            val bytesPerSecond = download.status.bytesPerSecondSpeed()

            val speed: String
            if (bytesPerSecond < 0) {
                speed = ""
            } else {
                // Decimal units divide by 1000, not 1024. For example, 2,500,000 B/s gives mb 2.5
                // and a MB/s label, 2,500 B/s gives kb 2.5 and a KB/s label, and 800 B/s is
                // printed as "800 B/s". The numbers are formatted through FileUtils.decimalFormat.
                val kb = bytesPerSecond / 1000.0
                val mb = kb / 1000.0
                speed = when {
                    mb >= 1 -> {
                        String.format(Locale.US, "%s MB/s", FileUtils.decimalFormat.format(mb))
                    }
                    kb >= 1 -> {
                        String.format(Locale.US, "%s KB/s", FileUtils.decimalFormat.format(kb))
                    }
                    else -> {
                        String.format(Locale.US, "%d B/s", bytesPerSecond)
                    }
                }
            }

            findCachedView<TextView>(R.id.tvSpeed)!!.text = speed
            if (findCachedView<TextView>(R.id.tvSpeed)!!.visibility != View.VISIBLE)
                findCachedView<TextView>(R.id.tvSpeed)!!.visibility = View.VISIBLE
        } else {
            if (findCachedView<TextView>(R.id.tvSpeed)!!.visibility != View.GONE)
                findCachedView<TextView>(R.id.tvSpeed)!!.visibility = View.GONE
        }
    }

    /**
     * The caller picks T. Every caller in this class applies !!, so an id missing from the layout
     * raises NullPointerException at the call site, not here.
     */
    fun <T : View> findCachedView(id: Int): T? {
        if (!viewCache.containsKey(id)) {
            val view = findViewById<T>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        @Suppress("UNCHECKED_CAST")
        return viewCache[id] as? T
    }

    /**
     * Shows a caller-supplied message in the neutral icon colour, leaving the button, bar and size
     * text as they are.
     */
    fun setDownloadStatusMessage(message: String) {
        showDescription(message, iconTint.defaultColor)
    }

}
