/*
 * Supplies Cast framework options and caches them in CastConfig. When Play services are available,
 * it configures the media notification and expanded controller to open ExpandedControlsActivity
 * and targets the default media receiver. Otherwise it returns plain default options without
 * caching, so the availability check runs again on the next call.
 */
package com.code.app.mediaplayer

import android.content.Context
import cast.CastConfig
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import logging.Logger

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {

        if (CastConfig.castOptions == null) {

            val buttonActivityName = ExpandedControlsActivity::class.java.name
            val googleServicesAvailable =
                try {
                    GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
                } catch (e: Throwable) {
                    Logger.logger.logError(e)
                    false
                }

            if (googleServicesAvailable) {

                val notificationOptions = NotificationOptions.Builder()
                    .setActions(
                        listOf<String>(
                            MediaIntentReceiver.ACTION_SKIP_PREV,
                            MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                            MediaIntentReceiver.ACTION_SKIP_NEXT,
                            MediaIntentReceiver.ACTION_STOP_CASTING
                        ), intArrayOf(1, 3)
                    )
                    .setTargetActivityClassName(buttonActivityName)
                    .build()

                val mediaOptions = CastMediaOptions.Builder()
                    .setNotificationOptions(notificationOptions)
                    .setExpandedControllerActivityClassName(buttonActivityName)
                    .build()

                CastConfig.castOptions = CastOptions.Builder()
                    .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
                    .setCastMediaOptions(mediaOptions)
                    .setStopReceiverApplicationWhenEndingSession(true)
                    .build()

                // This runs only after castOptions is stored, so a nested call to getCastOptions
                // from here returns the cached options.
                CastContext.getSharedInstance(context)

            }
        }

        return CastConfig.castOptions ?: CastOptions.Builder().build()
    }

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        // Null means there are no session providers beyond the default Cast one.
        return null
    }
}
