/*
 * Runs the settings screen. The activity applies night mode and the default locale before it is
 * created, hosts SettingsFragment, and hands activity and permission results to a StorageHandler
 * passed in through onResult. The fragment builds the preference tree from XML, sets summaries and
 * attaches click and change listeners. It also keeps a Downloader and a shared-preference listener
 * alive from onCreate to onDestroy. Ringtone preferences open the system ringtone picker under
 * request codes 1234 and 1235. When the result returns, the picked URI is saved, shown in the
 * summary and reported to MainApplication.
 */
package com.code.app.view.more.settings

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import app.download.provider.AppConfigHolder
import app.downloader.manager.MultiActionHandler
import app.util.AppUtils
import com.code.app.MainApplication
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import download.Downloader
import app.promo.FileUtils
import settings2.BooleanPreferenceListener
import settings2.DownloadConfigSyncListener
import settings2.LanguagePreferenceListener
import preferencelisteners.NightModeChangeListener
import preferencelisteners.ParallelSegmentsChangeListener
import settings2.SettingsClickListener
import app.flavor.ResultCallback
import dalraria.StorageHandler
import summary.DelayedExecutor
import java.util.Locale

class SettingsActivity : AppCompatActivity(), ResultCallback {

    /**
     * Set by onResult and cleared in onDestroy. While it is null, activity results go to the
     * default handling and permission answers are dropped.
     */
    var resultHandler: StorageHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Night mode is read and applied to the delegate before super.onCreate, so the first
        // layout already uses it.
        val nightMode = AppUtils.getNightMode(this)
        AppUtils.wrapContext(this)
        delegate.localNightMode = nightMode
        delegate.applyDayNight()

        // Reapplies the current default locale to this activity's resources before the layout is
        // inflated.
        setAppLocale(Locale.getDefault())

        super.onCreate(savedInstanceState)

        AppUtils.setActivityTitle(this)

        setContentView(R.layout.activity_settings)

        // This runs on every creation, so after recreation a new SettingsFragment replaces any
        // restored one.
        supportFragmentManager.beginTransaction().replace(R.id.settings, SettingsFragment()).commit()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(AppUtils.wrapContext(base))
    }

    override fun onDestroy() {
        super.onDestroy()
        resultHandler = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResult(handler: StorageHandler) {
        resultHandler = handler
    }

    /**
     * The storage handler asked for the write permission itself, so the answer goes to it as a
     * result of its request.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request counts as granted only when results exist and every one of them is granted;
        // an empty array counts as denied.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == android.content.pm.PackageManager.PERMISSION_GRANTED }
        // The handler receives the permission answer as an activity result with the same request
        // code and no data.
        resultHandler?.handleActivityResult(this, requestCode, if (granted) RESULT_OK else RESULT_CANCELED, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Default handling runs only when no handler is set or the handler returns false.
        if (resultHandler == null || !resultHandler!!.handleActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Sets the JVM default locale and pushes it into this activity's resources. It uses LocaleList
     * on API 24 and above, and the older single locale field below that.
     */
    fun setAppLocale(locale: Locale) {
        Locale.setDefault(locale)
        val config = Configuration()

        if (Build.VERSION.SDK_INT >= 24) {
            config.setLocales(LocaleList(locale))
        } else {
            @Suppress("DEPRECATION")
            config.locale = locale
        }

        val res = resources
        res.updateConfiguration(config, res.displayMetrics)
    }

    /**
     * Preference screen of SettingsActivity. The base class builds the screen from its own
     * onCreate through onCreatePreferences, so anything that method needs must be set up before
     * super.onCreate.
     */
    class SettingsFragment : PreferenceFragmentCompat() {

        // Views already looked up, keyed by id
        val viewCache = LinkedHashMap<Int, View>()
        /**
         * 1024 * 1024 = 1048576 bytes per megabyte; SizeInputHandler multiplies the typed
         * megabytes by this value.
         */
        @JvmField val BYTES_PER_MB = 1024 * 1024
        /**
         * 100 * 1048576 = 104857600 bytes, the low-space default used when nothing is stored.
         */
        @JvmField val maxFileSize : Long = 100L * BYTES_PER_MB
        lateinit var downloader : Downloader
        /**
         * Registered in onCreate, then unregistered and set to null in onDestroy.
         */
        var preferenceListener: DownloadConfigSyncListener? = DownloadConfigSyncListener(this)

        override fun onCreate(savedInstanceState: Bundle?) {
            // Created and reconnected before super.onCreate, so it already exists while the screen
            // is built.
            downloader = Downloader(requireContext().applicationContext)
            downloader.reconnect()

            super.onCreate(savedInstanceState)

            PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(preferenceListener!!)
        }

        override fun onDestroy() {
            super.onDestroy()

            PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(preferenceListener)
            preferenceListener = null

            downloader.destroy()
        }

        override fun onDestroyView() {
            super.onDestroyView()
            viewCache.clear()
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)

            val config = AppConfigHolder.config
            val keyThreads = resources.getString(R.string.pref_key_download_threads)
            // The thread count summary starts from the stored value, or from "3" when nothing is
            // stored.
            bindSummaryProvider(findPreference(keyThreads)!!, preferenceManager.sharedPreferences?.getString(keyThreads, "3")!!)

            val keyPath = resources.getString(R.string.pref_key_download_location)
            // When no location is stored, the summary shows the download directory's absolute
            // path.
            bindSummaryProvider(findPreference(keyPath)!!, FileUtils.getDownloadDir().absolutePath)

            val keyRingtoneDownloadComplete = resources.getString(R.string.pref_key_ringtone_download_complete)
            updateRingtoneSummary(findPreference(keyRingtoneDownloadComplete)!!)

            val keyRingtoneDownloadFail = resources.getString(R.string.pref_key_ringtone_download_fail)
            updateRingtoneSummary(findPreference(keyRingtoneDownloadFail)!!)

            // The location and low-space preferences share SettingsClickListener and are told
            // apart by 0 and 1.
            findPreference<Preference>(resources.getString(R.string.pref_key_download_location))?.let {
                it.onPreferenceClickListener = SettingsClickListener(this, 0)
            }

            findPreference<Preference>(resources.getString(R.string.pref_key_ringtone_download_complete))?.let {
                // Each ringtone preference carries its own request code, which onActivityResult
                // later uses to choose the key to save.
                it.onPreferenceClickListener = RingtonePreferenceClick(this, RC_RINGTONE_DOWNLOAD_COMPLETE)
            }

            findPreference<Preference>(resources.getString(R.string.pref_key_ringtone_download_fail))?.let {
                it.onPreferenceClickListener = RingtonePreferenceClick(this, RC_RINGTONE_DOWNLOAD_FAIL)
            }

            findPreference<Preference>(resources.getString(R.string.pref_key_theme_night_mode))?.let {
                it.onPreferenceChangeListener = NightModeChangeListener(this)
            }

            // From API 28 on, the pref_key_download_auto_url_copied option is hidden.
            if (Build.VERSION.SDK_INT >= 28) {
                findPreference<Preference>(resources.getString(R.string.pref_key_download_auto_url_copied))?.let {
                    it.isVisible = false
                }
            }

            // Shown only when the config's hasRqLgn flag is set; clicks go to MultiActionHandler.
            findPreference<Preference>(resources.getString(R.string.pref_key_clear_sign_in))?.let { pref ->
                pref.isVisible = config.hasRqLgn
                pref.onPreferenceClickListener = MultiActionHandler(this, pref, 2)
            }

            val languagePref = findPreference<Preference>(getString(R.string.pref_key_default_language))
            languagePref?.onPreferenceChangeListener = LanguagePreferenceListener(this)

            val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
            // Falls back to AppUtils' default language when none is stored. The summary then shows
            // the tag's display name in the current default locale, for example "fr" as "French"
            // under an English default.
            val defaultLanguage = preferences.getString(getString(R.string.pref_key_default_language), AppUtils.getDefaultLanguage(requireContext()))
            val locale = Locale.forLanguageTag(defaultLanguage!!)
            languagePref?.summary = locale.displayName

            val keyParallel = resources.getString(R.string.pref_key_download_parallel_segments)
            findPreference<Preference>(keyParallel)?.let {
                it.onPreferenceChangeListener = ParallelSegmentsChangeListener(this)
            }

            val keyWhiteList = resources.getString(R.string.pref_key_download_whitelist_hostnames)
            findPreference<Preference>(keyWhiteList)?.let {
                it.onPreferenceClickListener = WhitelistPreferenceClick(this)
            }

            val keyLowSpace = resources.getString(R.string.pref_key_low_space_warning)
            // Shows the stored byte count in whole megabytes using integer division. For example,
            // the default 104857600 shows "100 MB" and 1572864 shows "1 MB".
            findPreference<Preference>(keyLowSpace)?.let { lowSpacePref ->
                lowSpacePref.summary = ("${(lowSpacePref.preferenceManager.sharedPreferences?.getLong(lowSpacePref.key, maxFileSize) ?: maxFileSize) / BYTES_PER_MB} MB")
                lowSpacePref.onPreferenceClickListener = SettingsClickListener(this, 1)
            }

            findPreference<Preference>("prefer_image_size_max")?.let {
                // The two string literals differ, so this is always false and the preference stays
                // hidden, though it still gets a change listener.
                it.isVisible = "tiktok" == "pinterest"
                it.onPreferenceChangeListener = BooleanPreferenceListener(this)
            }
        }

        /**
         * Maps the stored URI, or the text "Default" when nothing is stored, to a ringtone. With
         * no ringtone the summary becomes "Default"; otherwise it shows the title. If the title
         * cannot be read, the summary stays unchanged.
         */
        fun updateRingtoneSummary(preference: Preference) {
            val ringtone = RingtoneManager.getRingtone(preference.context, Uri.parse(PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .getString(preference.key, "Default")))
            if (ringtone == null) {
                preference.summary = "Default"
            } else {
                try {
                    preference.summary = ringtone.getTitle(preference.context)
                } catch (e: Exception) {
                    // Keep the current summary if the title can't be read
                }
            }
        }

        /**
         * Installs a DelayedExecutor as the change listener and calls it once with the stored
         * value or defaultValue. This way it acts on the starting value and not only on later
         * edits.
         */
        fun bindSummaryProvider(preference: Preference, defaultValue: String) {
            val summaryProvider = DelayedExecutor()
            preference.onPreferenceChangeListener = summaryProvider
            summaryProvider.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.context).getString(preference.key, defaultValue))
        }

        /**
         * Returns false when there is no host activity. Otherwise it opens the system picker for
         * alarm sounds, with the default entry shown, silent hidden and the saved URI preselected
         * when one exists, and returns true.
         */
        fun pickRingtone(preference: Preference, action : Int): Boolean {
            if (activity == null) return false
            val oldRingtone = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString(preference.key, "")
            val ringtonePickerIntent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
            ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.title_ringtones))
            ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
            ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
            ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM)
            if (!TextUtils.isEmpty(oldRingtone)) {
                ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(oldRingtone))
            }
            // The result comes back to onActivityResult with action as its request code.
            startActivityForResult(ringtonePickerIntent, action)
            return true
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Results without data, or with any other request code, go to the default handling.
            if (data == null || requestCode != RC_RINGTONE_DOWNLOAD_COMPLETE && requestCode != RC_RINGTONE_DOWNLOAD_FAIL) {
                super.onActivityResult(requestCode, resultCode, data)
                return
            }
            if (activity != null) {
                val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
                val uri = data.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                if (uri != null) {
                    val key = getString(if (requestCode == RC_RINGTONE_DOWNLOAD_COMPLETE) R.string.pref_key_ringtone_download_complete
                            else R.string.pref_key_ringtone_download_fail)
                    findPreference<Preference>(key)?.let {
                        // Saves the URI string, refreshes the summary and tells MainApplication
                        // that the ringtone changed.
                        preferences.edit().putString(key, uri.toString()).apply()
                        updateRingtoneSummary(it)
                        context?.let { context ->
                            MainApplication.onRingtoneChanged(context)
                        }
                    }
                }
            }
        }

        val preferenceSource get() = preferenceManager

        companion object {
            const val DEFAULT_VALUE = 0
            const val DEFAULT_FLAG = DEFAULT_VALUE
            private const val RC_RINGTONE_DOWNLOAD_COMPLETE = 1234
            private const val RC_RINGTONE_DOWNLOAD_FAIL = 1235
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
