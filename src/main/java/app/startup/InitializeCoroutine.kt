package app.startup

import app.codec.TaskDispatcher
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

    // Runs before any of the providers below are fetched.
    r.update(false, null)

    // Load custom service plugins
    val services = application.getString(R.string.include_services)
    // Names must match exactly, so spaces around commas won't match. Unknown names are ignored.
    for (s: String in services.split(",")) {
        when (s) {
            "twitter" -> {
                // Fetched only for the side effect of get(). The result is unused.
                val ss = application.diComp.downloadTaskProvider.get()
            }
            "facebook" -> {
                val ss = application.diComp.downloadStatusProvider.get()
            }
            "instagram" -> {
                val ss = application.diComp.rewardFormatter.get()
            }
            "tiktok" -> {
                val ss = application.diComp.purchaseProvider.get()
            }
            "pinterest" -> {
                val ss = application.diComp.moreAppListProvider.get()
            }
            "twitch" -> {
                val ss = application.diComp.userProfileProvider.get()
            }
            "omlet" -> {
                val ss = application.diComp.purchaseProvider.get()
            }
            "reddit" -> {
                val ss = application.diComp.purchaseProvider.get()
            }
            "tumblr" -> {
                val ss = application.diComp.purchaseProvider.get()
            }
            "nimotv" -> {
                val ss = application.diComp.purchaseProvider.get()
            }
            "booyah" -> {
                val ss = application.diComp.purchaseProvider.get()
            }
            else -> {
            }
        }
    }

    try {
        // "[DEFAULT]" is the Firebase default app name. A null options resource throws here, and
        // the error is logged.
        FirebaseApp.initializeApp(application, FirebaseOptions.fromResource(application)!!, "[DEFAULT]")
        FirebaseInstallations.getInstance().id
            .addOnCompleteListener(TaskDispatcher(application, application, 1))
    } catch (e: Throwable) {
        timber.log.Timber.e(e)
    }

    // Uses its own try, so a Firebase init failure doesn't skip this step.
    try {
        FirebaseCrashlytics.getInstance().sendUnsentReports()
    } catch (e: Throwable) {
        timber.log.Timber.e(e)
    }
}
