/*
 * Runs startup work for the application. It fetches the profile and user-info singletons, resets
 * user info, and registers a resolver in ContentSourceImpl.resolvers for each service named in the
 * include_services string resource. It then initializes Firebase and requests the installation id,
 * and asks Crashlytics to send pending reports. The two Firebase blocks are guarded separately, so
 * a failure in the first is only logged and the Crashlytics step still runs.
 */
package app.startup

import app.codec.TaskDispatcher
import app.content.interactor.ContentSourceImpl
import com.code.app.MainApplication
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

suspend fun initializeCoroutine(application: MainApplication) {
    // Initialize singletons
    val s = application.diComp.profileProvider.get()
    val r = application.diComp.userInfoProvider.get()

    r.update(false, null)

    // Load custom service plugins
    val services = application.getString(R.string.include_services)
    // Names are split on commas without trimming, so "twitter, facebook" yields " facebook", which
    // matches no branch. Unknown names fall to else and register nothing. The loop variable
    // shadows the outer s.
    for (s: String in services.split(",")) {
        // tiktok, omlet, reddit, tumblr, nimotv and booyah all take their resolver from
        // purchaseProvider.
        when (s) {
            "twitter" -> {
                // Each service's resolver, registered under its name for the content source's links.
                val ss = application.diComp.downloadTaskProvider.get()
                ContentSourceImpl.resolvers[s] = ss
            }
            "facebook" -> {
                val ss = application.diComp.downloadStatusProvider.get()
                ContentSourceImpl.resolvers[s] = ss
            }
            "instagram" -> {
                val ss = application.diComp.rewardFormatter.get()
                ContentSourceImpl.resolvers[s] = ss
            }
            "tiktok" -> {
                val ss = application.diComp.purchaseProvider.get()
                ContentSourceImpl.resolvers[s] = ss
            }
            "pinterest" -> {
                val ss = application.diComp.moreAppListProvider.get()
                ContentSourceImpl.resolvers[s] = ss
            }
            "twitch" -> {
                val ss = application.diComp.userProfileProvider.get()
                ContentSourceImpl.resolvers[s] = ss
            }
            "omlet" -> {
                val ss = application.diComp.purchaseProvider.get()
                ContentSourceImpl.resolvers[s] = ss
            }
            "reddit" -> {
                val ss = application.diComp.purchaseProvider.get()
                ContentSourceImpl.resolvers[s] = ss
            }
            "tumblr" -> {
                val ss = application.diComp.purchaseProvider.get()
                ContentSourceImpl.resolvers[s] = ss
            }
            "nimotv" -> {
                val ss = application.diComp.purchaseProvider.get()
                ContentSourceImpl.resolvers[s] = ss
            }
            "booyah" -> {
                val ss = application.diComp.purchaseProvider.get()
                ContentSourceImpl.resolvers[s] = ss
            }
            else -> {
            }
        }
    }

    try {
        // FirebaseOptions.fromResource returns null when the resources hold no Firebase
        // configuration; the !! then throws, and the catch below logs it.
        FirebaseApp.initializeApp(application, FirebaseOptions.fromResource(application)!!, "[DEFAULT]")
        // The installation-id task is not awaited; its completion is handed to TaskDispatcher.
        FirebaseInstallations.getInstance().id
            .addOnCompleteListener(TaskDispatcher(application, application, 1))
    } catch (e: Throwable) {
        timber.log.Timber.e(e)
    }

    try {
        // FirebaseCrashlytics.getInstance fails if Firebase was not initialized above; that
        // failure is logged here.
        FirebaseCrashlytics.getInstance().sendUnsentReports()
    } catch (e: Throwable) {
        timber.log.Timber.e(e)
    }
}
