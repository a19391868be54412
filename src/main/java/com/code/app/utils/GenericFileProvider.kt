/*
 * Opens or shares a file with another app by turning a path into a content Uri and building an
 * intent that grants read and write access to it. viewFile, shareFile and sendFile all lead into
 * openWithPackage. That method targets a named package's launch intent when one is given and
 * otherwise uses the generic intent from createSendIntent. If nothing handles the result, or any
 * step throws, the user sees a toast and the problem is logged.
 */
package com.code.app.utils

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import app.promo.FileUtils
import java.io.File
import logging.Logger
import app.media3.ActivityUtils

class GenericFileProvider : FileProvider() {

    companion object {
        /**
         * Builds an intent that carries the Uri both as the stream extra and as data, with the
         * given action replacing the share builder's own action.
         */
        fun createSendIntent(
            appCompatActivity: FragmentActivity,
            fileUri: Uri,
            action: String,
            mimeType: String?
        ): Intent {
            // With no type given, the type is looked up from the file's extension; it stays null if
            // none is known.
            val type: String? = mimeType ?: run {
                val extension: String? = FileUtils.getExtension(fileUri.toString(), false)
                if (extension != null) {
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                } else {
                    null
                }
            }

            return ShareCompat.IntentBuilder.from(appCompatActivity)
                .setType(type)
                .setStream(fileUri)
                .intent
                .setAction(action)
                .setDataAndType(fileUri, type)
                .addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
        }

        fun openWithPackage(
            appCompatActivity: FragmentActivity,
            fileLocation: String,
            action: String,
            packageName: String?,
            mimeType: String?,
            errorMessage: String?
        ) {
            try {
                val pm: PackageManager = appCompatActivity.packageManager
                // A file Uri goes out through the provider, as another app may not read a file:// Uri.
                val file = if (fileLocation.startsWith("file://")) File(Uri.parse(fileLocation).path!!) else File(fileLocation)
                val fileUri: Uri =
                    if (fileLocation.startsWith("content://")) {
                        Uri.parse(fileLocation)
                    } else {
                        val fileUri = FileProvider.getUriForFile(
                            appCompatActivity,
                            "com.tiktokio.tiktokdownloader.tiktokvideodownloader.fileprovider",
                            file
                        )
                        fileUri
                    }

                // An empty package name counts as none, so the generic intent is built.
                var intent: Intent? =
                    if (packageName.isNullOrEmpty()) {
                        createSendIntent(appCompatActivity, fileUri, action, mimeType)
                    } else {
                        // The named package gets explicit access to the Uri, because its launch
                        // intent below carries no grant flags.
                        appCompatActivity.grantUriPermission(
                            packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        )

                        // Reuses the package's launch intent, so the file goes to that app's main
                        // entry activity; a package with no launch entry yields null here.
                        pm.getLaunchIntentForPackage(packageName)?.let { pkgIntent ->
                            pkgIntent.apply {
                                this.action = action
                                putExtra(Intent.EXTRA_STREAM, fileUri)

                                // Unlike createSendIntent, this fallback type comes from
                                // File.extension, e.g. "mp4" for clip.mp4; with no known type only
                                // the data Uri is set.
                                val realType =
                                    mimeType ?: MimeTypeMap.getSingleton()
                                        .getMimeTypeFromExtension(file.extension)

                                if (realType.isNullOrEmpty()) {
                                    data = fileUri
                                } else {
                                    setDataAndType(fileUri, realType)
                                }
                            }
                        }
                    }

                // A null or unresolvable intent, such as one for an uninstalled package, falls
                // back to the generic intent.
                if (intent?.resolveActivity(pm) == null) {
                    intent = createSendIntent(
                        appCompatActivity, fileUri,
                        action, mimeType
                    )
                }

                // This second check covers the case where nothing on the device handles the
                // generic intent either.
                if (intent!!.resolveActivity(pm) != null) {
                    appCompatActivity.startActivity(intent)
                } else {
                    ActivityUtils.showToast(
                        appCompatActivity,
                        errorMessage ?: appCompatActivity.getString(R.string.error_no_app_handle)
                    )
                    Logger.log(
                        "Could not resolve activity for intent %s",
                        intent.toString()
                    )
                }
            } catch (err: Throwable) {
                // Any throw, including the provider rejecting the path, ends with an error toast;
                // errorMessage replaces the default text in both failure branches.
                Logger.logError(err)
                ActivityUtils.showToast(
                    appCompatActivity,
                    errorMessage ?: appCompatActivity.getString(R.string.error_open_file)
                )
            }
        }

        /**
         * Sends with ACTION_SEND, steered to packageName when one is given.
         */
        fun sendFile(
            appCompatActivity: FragmentActivity,
            filePath: String,
            packageName: String?,
            mimeType: String?,
            errorMessage: String?
        ) {
            openWithPackage(
                appCompatActivity,
                filePath,
                Intent.ACTION_SEND,
                packageName,
                mimeType,
                errorMessage
            )
        }

        /**
         * Opens with ACTION_VIEW for any matching app, with the type guessed from the Uri.
         */
        fun viewFile(
            appCompatActivity: FragmentActivity,
            filePath: String,
        ) {
            openWithPackage(
                appCompatActivity,
                filePath,
                Intent.ACTION_VIEW,
                null,
                null,
                null
            )
        }

        /**
         * Shares to no particular package, so any app that accepts the send intent may take it.
         */
        fun shareFile(
            appCompatActivity: FragmentActivity,
            fileLocation: String,
        ) {
            sendFile(appCompatActivity, fileLocation, null, null, null)
        }
    }
}
