/*
 * Shows a full-screen app open ad whenever the app comes back to the foreground. The init block
 * registers the object both for every activity's lifecycle callbacks, which keep currentActivity
 * pointing at the newest started or resumed activity, and for the process lifecycle, whose onStart
 * triggers a show. loadAd caches one ad with its load time; showAdIfAvailable shows it on the
 * current activity while it is younger than four hours and the activity is allowed, and otherwise
 * asks for a new load. Dismissal or a failed show clears the cached ad and loads the next one, and
 * showingAd lives in the companion, shared by all instances.
 */
package com.quatera.lib.admobads

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.ads.AdRequest2
import app.ads.AdSettings
import app.admob.AdShowGuard
import admob.WindowFocusListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import logging.Logger
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

class AdmobOpenAppAd(
    var application: Application,
    lifecycle: Lifecycle,
    adAssets: HashMap<String, String>,
    val adSettings: AdSettings,
    val activityFilter: AdShowGuard?
) : DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Shows the app open ad once the current activity's window has focus,
     * or right away where that can not be observed.
     */
    override fun onStart(owner: LifecycleOwner) {
        // Before any activity has started, currentActivity is null, no view is found, and the ad
        // is shown right away.
        val view: View? = currentActivity?.findViewById(android.R.id.content)
        val vto = view?.viewTreeObserver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && vto != null) {
            val windowFocus = AtomicReference<ViewTreeObserver.OnWindowFocusChangeListener>()
            // The listener receives the reference that holds it; the reference is filled before
            // the listener is added.
            windowFocus.set(WindowFocusListener(this, windowFocus))
            vto.addOnWindowFocusChangeListener(windowFocus.get())
        } else {
            showAdIfAvailable()
        }
    }

    var appOpenAd: AppOpenAd? = null
    var loadTime: Long = 0
    var currentActivity: Activity? = null

    /**
     * Request an ad
     */
    fun loadAd() {

        // With the SDK off or the user ad-free, nothing is requested.
        if (!adSettings.isSdkEnabled() || adSettings.isAdFree()) {
            return
        }

        // Do not load ad if there is an unused ad.
        if (isAdAvailable()) {
            return
        }

        // Only a successful load sets the ad and its time; a failure is just logged, and the next
        // show attempt calls loadAd again.
        val loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                loadTime = Date().time
            }

            override fun onAdFailedToLoad(loadAdError: com.google.android.gms.ads.LoadAdError) {
                Logger.logError("Admob open app error ${loadAdError.message}")
            }
        }
        val request: com.google.android.gms.ads.AdRequest = AdRequest.Builder().build()
        // adConfig.adId must be non-null here, or the !! throws.
        AppOpenAd.load(
            application, adConfig.adId!!, request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback
        )
    }

    /**
     * Check if ad exists and can be shown.
     */
    fun isAdAvailable(): Boolean {
        // 3600000 * 4 is 14,400,000 ms, four hours, and fits in an Int; an ad loaded five hours
        // ago counts as missing, so loadAd replaces it.
        return appOpenAd != null && Date().time - loadTime < 3600000 * 4
    }


    /**
     * Built from the adAssets passed to the constructor, under the "admob" key.
     */
    val adConfig = AdRequest2(application, adAssets, "admob")

    /**
     * Shows the ad if one isn't already showing.
     */
    fun showAdIfAvailable() {

        if (!adSettings.isSdkEnabled() || adSettings.isAdFree()) {
            return
        }

        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!showingAd && isAdAvailable()) {

            // With no current activity the name is empty and the check below passes, but the show
            // block then does nothing.
            val activityName = currentActivity?.javaClass?.name ?: ""
            val canActivityShowAd =
                currentActivity?.let {
                    // Without a guard every activity may show the ad.
                    activityFilter?.canShow(it) ?: true
                } ?: true
            // With excludedActivities empty as declared, only the guard can block a show.
            if (excludedActivities.contains(activityName) || !canActivityShowAd) {

                Logger.logDebug("Admob open app exclude activity ${activityName}")
                return
            }

            Logger.logDebug("Admob open app will show ad.")

            val fullScreenContentCallback: FullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null
                        // Cleared only on dismissal; a failed show never reached
                        // onAdShowedFullScreenContent, so the flag was not set.
                        showingAd = false
                        loadAd()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        appOpenAd = null
                        loadAd()
                    }
                    override fun onAdShowedFullScreenContent() {
                        showingAd = true
                    }
                }

            try {
                currentActivity?.let {

                    // The callback is attached before show() so the dismiss and failure paths can
                    // clear the ad and reload.
                    appOpenAd?.fullScreenContentCallback = fullScreenContentCallback
                    appOpenAd?.show(it)
                }

            } catch (e: Throwable) {
                Logger.logError(e)
            }

        } else {
            Logger.logDebug("Admob open app can not show ad and will be fetched.")
            // Also reached while an ad is showing; loadAd returns early if an unused, fresh ad is
            // still cached.
            loadAd()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onActivityStarted(activity: Activity) {
        // Started and resumed both record the activity, so the newest foreground one is targeted.
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Any destroyed activity clears the field, even one that is not the current activity.
        currentActivity = null
    }

    override fun onResume(owner: LifecycleOwner) {

    }

    companion object {
        // Boolean variable to identify if the app open ad is currently showing.
        var showingAd = false
    }

    val excludedActivities: List<String> = emptyList()

    /**
     * The init block comes after all property initializers, so adConfig and the other fields are
     * set before any callback can arrive.
     */
    init {
        application.registerActivityLifecycleCallbacks(this)
        lifecycle.addObserver(this)

    }
}
