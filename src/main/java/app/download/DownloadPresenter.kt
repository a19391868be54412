package app.download

import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.content.interactor.ContentSource
import app.download.provider.AppConfigHolder
import app.downloader.manager.DownloadManagerApi
import app.media2.selectorForUrl
import app.media3.ActivityUtils
import app.listeners.MultiClickHandler
import app.paging.FragmentNavigator
import app.promo.FileUtils
import app.service.command.DownloadDataCommand
import app.service.command.StartDownloadCommand
import app.usecase.ConnectivityAwareInteractor
import app.usecase.FlowableFactory
import com.code.app.downloader.model.DownloadData
import com.code.app.downloader.model.FileInfo
import com.code.app.view.base.BaseActivity
import com.code.app.view.download.DownloadInputView
import com.code.app.view.download.WebSignInFragment
import com.code.domain.app.model.MediaFile
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import dagger.Lazy
import kotlin.jvm.internal.Ref
import resolver.MediaResolver
import java.io.File

/**
 * The add-download dialog: a link (given, or the one on the clipboard) is probed by the download
 * service, its files are listed in the DownloadInputView with their names and options, and the
 * marked ones are sent to the service as downloads into the chosen folder.
 */
class DownloadPresenter(
    private val context: Context,
    private val preferences: Lazy<SharedPreferences>,
    private val socialInteractor: Lazy<ContentSource>,
    private val downloader: DownloadManagerApi
) {
    @JvmField
    var inputView: DownloadInputView? = null

    @JvmField
    var activity: FragmentActivity? = null

    private var dialog: AlertDialog? = null

    private val signedIn = Ref.BooleanRef()

    private var callback: (Boolean) -> Unit = {}

    fun getContext(): Context = context

    fun getLangContext(): Context = activity ?: context

    fun getPreferences(): Lazy<SharedPreferences> = preferences

    fun getSocialInteractor(): Lazy<ContentSource> = socialInteractor

    /**
     * Shows the dialog for [url] (or the copied link); [callback] hears whether downloads started
     * (false when the dialog was closed without).
     */
    fun showDialog(activity: FragmentActivity, url: String?, callback: (Boolean) -> Unit) {
        this.activity = activity
        this.callback = callback
        val contentView = LayoutInflater.from(activity).inflate(R.layout.layout_download_input, null) as DownloadInputView
        inputView = contentView
        contentView.setup(activity as BaseActivity)
        val copiedUrl = Ref.ObjectRef<String?>()
        copiedUrl.element = url?.takeIf { it.isNotBlank() } ?: getClipboardUrl(activity)
        var started = false
        contentView.ibInfoReload.setOnClickListener(MultiClickHandler(contentView, this, 1))
        contentView.ibNextImageOption.setOnClickListener(ui.dialog2.DownloadScreenClickListener(this, 1))
        contentView.ibPrevImageOption.setOnClickListener(ClickActionListener(this, 1))
        contentView.findViewCached(R.id.tvSignIn)?.setOnClickListener(SignInCheckClickListener(signedIn, this, activity, copiedUrl))
        contentView.findViewCached(R.id.ibLoginInfo)?.setOnClickListener(ClickActionListener(activity, 0))
        dialog = AlertDialog.Builder(activity, R.style.AppTheme_Alert)
            .setTitle(R.string.action_new_download)
            .setView(contentView)
            .setPositiveButton(R.string.btn_download, null)
            .setNegativeButton(R.string.btn_cancel, CopiedUrlDialogClickListener(this, copiedUrl, null, contentView, activity))
            .setOnDismissListener { callback(started) }
            .show()
        val start = DownloadStartClickListener(copiedUrl, this, 0)
        dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
            started = true
            start.onClick(it)
            if (dialog?.isShowing == true) started = false
        }
        copiedUrl.element?.let {
            contentView.etDownloadURL.setText(it)
            if (isYoutubeUrl(it)) showYoutubeUnsupported(it) else processUrl(it)
        }
    }

    /**
     * A link of a supported site goes to its service's resolver, whose media files join the list;
     * other links, and each listed file, are probed by the service, whose answer joins the list.
     */
    fun processUrl(url: String) {
        inputView?.tvFileInfo?.setText(R.string.message_get_file_info)
        showSignIn(url)
        downloader.getFileInfo { info ->
            val view = inputView ?: return@getFileInfo
            if (info == null || info.error != null) {
                if (view.fileCount == 0) view.tvFileInfo.setText(R.string.message_download_fetch_file_error)
            } else {
                view.tvFileInfo.text = info.url
                view.mergeFileInfo(info)
            }
        }
        val content = socialInteractor.get()
        @Suppress("UNCHECKED_CAST")
        val interactor = content.takeIf { it.isSupportedUrl(url) }?.getInteractor(url) as ConnectivityAwareInteractor<MediaResolver>?
            ?: return downloader.dispatch(StartDownloadCommand(url, url))
        interactor.execute(object : FlowableFactory<MediaResolver, MediaFile> {
            override fun create(repo: MediaResolver) = repo.resolve(url)
        }) { media, error ->
            val view = inputView ?: return@execute
            if (media == null) {
                if (error != null && view.fileCount == 0) view.tvFileInfo.setText(R.string.message_download_fetch_file_error)
                return@execute
            }
            view.tvFileInfo.text = url
            for (file in toFileInfos(media, url)) {
                view.mergeFileInfo(file)
                if (file.url.isNotBlank()) downloader.dispatch(StartDownloadCommand(file.url, file.fileUid ?: file.url))
            }
        }
    }

    /** A media file's items: a post's children each, or the file with its variants (sizes, streams). */
    private fun toFileInfos(media: MediaFile, link: String): List<FileInfo> =
        if (media.children.isNullOrEmpty() || media.hasMultiple || media.isResolutionVariants || media.isLiveStream || media.isMasterFile) {
            listOf(toFileInfo(media, link))
        } else {
            media.children!!.flatMap { toFileInfos(it, link) }
        }

    private fun toFileInfo(media: MediaFile, link: String): FileInfo = FileInfo(
        url = media.playbackUrl, fileName = "", fileSize = 0, dimensions = media.dimensions, thumbUrl = media.thumbUrl,
        title = media.title, webUrl = link, mimeType = media.mimeType.ifEmpty { null }, resolution = media.resolution,
        fileUid = media.id.ifEmpty { null }, isVideo = media.isVideo, isImage = !media.isVideo && !media.isAudio, isAudio = media.isAudio,
        isLiveStream = media.isLiveStream, isMasterFile = media.isMasterFile, children = media.children?.map { toFileInfo(it, link) },
        isYoutubeVideo = media.isYoutube, isEmbedded = media.isEmbedded, regionDownloadable = media.regionDownloadable,
        bandwidth = media.bandwidth
    )

    /** The sign-in row, shown when the link's site asks for a sign-in (its selector's login info). */
    private fun showSignIn(url: String) {
        val info = selectorForUrl(context, AppConfigHolder.config, url)?.rlgnInfo
        signedIn.element = info != null && ContentSource.CookieHelper.hasSignInCookie(listOf(url) + info.cookieNames, info.sessionCookiePattern)
        inputView?.findViewCached(R.id.signInView)?.isVisible = info != null
        (inputView?.findViewCached(R.id.tvSignIn) as? TextView)?.setText(if (signedIn.element) R.string.btn_sign_out else R.string.btn_sign_in)
    }

    fun isYoutubeUrl(url: String?): Boolean =
        url != null && (url.contains("youtube.com/") || url.contains("youtu.be/"))

    fun showYoutubeUnsupported(url: String) {
        inputView?.tvErrorMessage?.setText(R.string.error_downloads_contains_unsupported_youtube_video)
    }

    /**
     * The sign-in of the link's site: its sign-in page in a WebSignInFragment over the screen, in
     * place of the dialog; when the page is closed (signed in or not) the dialog opens again.
     */
    fun showContentSelector(activity: FragmentActivity, url: String?) {
        val info = url?.let { selectorForUrl(context, AppConfigHolder.config, it)?.rlgnInfo } ?: return
        val callback = this.callback
        dismissDialogs()
        val fragment = WebSignInFragment()
        fragment.loginInfo = info
        fragment.preferences = preferences.get()
        fragment.currentUrl = info.rqLgnUrl
        fragment.onDismissCallback = { if (!activity.isFinishing) showDialog(activity, url, callback) }
        FragmentNavigator(activity).addFragment(activity.supportFragmentManager, fragment)
    }

    /**
     * After a link of the dialog was copied out and the dialog closed: the app asks to be rated,
     * while the config shows the rating and it is not rated yet; rating opens the store page and
     * marks it done.
     */
    fun maybeShowRatingDialog(activity: FragmentActivity) {
        val rated = activity.getSharedPreferences(activity.packageName + "_preferences", Context.MODE_PRIVATE).getBoolean("KEY_RATE_DONE", false)
        if (rated || !AppConfigHolder.config.showRating) return
        AlertDialog.Builder(activity, R.style.AppTheme_Alert)
            .setMessage(R.string.row_rate)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                ActivityUtils.markRateDone(activity)
                ActivityUtils.openPlayStore(activity)
            }
            .setNegativeButton(R.string.btn_later, null)
            .show()
    }

    fun getDownloadLocation(): String =
        preferences.get().getString(context.getString(R.string.pref_key_download_location), null)
            ?: FileUtils.getDownloadDir().absolutePath

    fun getRecentLocation(): String = preferences.get().getString(KEY_RECENT_LOCATION, null) ?: getDownloadLocation()

    /** Sends a download of each file into [folder], and remembers the folder as the recent one. */
    fun requestFolderAndDownload(files: List<FileInfo>, folder: String, activity: FragmentActivity) {
        preferences.get().edit().putString(KEY_RECENT_LOCATION, folder).apply()
        for (file in files) {
            val data = DownloadData().apply {
                downloadUrl = file.url
                dataUid = file.fileUid ?: file.url
                downloadFile = File(folder, file.fileName).absolutePath
                title = file.title
                mimeType = file.mimeType
                thumb = file.thumbUrl
                downloadOriginalUrl = file.webUrl
                isVideo = file.isVideo
                isImage = file.isImage
                regionDownloadable = file.regionDownloadable
                regionLength = file.regionLength
                regionStart = file.regionStart
                regionEnd = file.regionEnd
                mediaUrl = file.mediaUrl
            }
            downloader.dispatch(DownloadDataCommand(data))
        }
    }

    fun showToast(resId: Int) {
        Toast.makeText(getLangContext(), resId, Toast.LENGTH_SHORT).show()
    }

    fun dismissDialogs() {
        dialog?.dismiss()
        dialog = null
    }

    fun destroy() {
        dismissDialogs()
        inputView = null
        activity = null
    }

    companion object {
        private const val KEY_RECENT_LOCATION = "recent_download_location"

        @JvmField
        val urlHelper = this

        /** The link on the clipboard, if its first item is a web link. */
        @JvmStatic
        fun getClipboardUrl(context: Context): String? {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return null
            val text = clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.toString()?.trim()
            return text?.takeIf { it.startsWith("http://") || it.startsWith("https://") }
        }
    }
}
