/*
 * Watches shared preference changes and, when the changed key is one of thirteen download or
 * download-notification settings, rebuilds the downloader's configuration from the current
 * preferences. It resolves each key from string resources on every call. On a match it starts a
 * DownloadConfigStore.ConfigLoadTask that pairs a PreferenceConfigApplier with the
 * download_config.json file in the app's files directory, then logs the sync. Changes to other
 * keys are ignored.
 */
package settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.code.app.view.more.settings.SettingsActivity;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

import java.io.File;

import app.downloader.manager.DownloadConfigStore;
import download.Downloader;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger;

public final class DownloadConfigSyncListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final SettingsActivity.SettingsFragment fragment;

    public DownloadConfigSyncListener(SettingsActivity.SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        SettingsActivity.SettingsFragment this$0 = this.fragment;
        int DEFAULT_FLAG = SettingsActivity.SettingsFragment.DEFAULT_FLAG;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Skipping when the fragment is detached keeps the requireActivity calls below from
        // throwing.
        if (this$0.getActivity() != null) {
            Context requireActivity = this$0.requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            Resources resources = requireActivity.getResources();
            // Intrinsics.areEqual accepts a null key, which matches none of these keys and so does
            // nothing; a new download setting needs its own comparison here before its changes
            // trigger a sync.
            if (Intrinsics.areEqual((Object) str, (Object) resources.getString(R.string.pref_key_download_location)) || Intrinsics.areEqual((Object) str, (Object) resources.getString(R.string.pref_key_download_threads)) || Intrinsics.areEqual((Object) str, (Object) resources.getString(R.string.pref_key_download_parallel_segments)) || Intrinsics.areEqual((Object) str, (Object) resources.getString(R.string.pref_key_download_whitelist_hostnames)) || Intrinsics.areEqual((Object) str, (Object) resources.getString(R.string.pref_key_download_notification)) || Intrinsics.areEqual((Object) str, (Object) resources.getString(R.string.pref_key_download_wifi_only)) || Intrinsics.areEqual((Object) str, (Object) resources.getString(R.string.pref_key_sync_gallery)) || Intrinsics.areEqual((Object) str, (Object) resources.getString(R.string.pref_key_download_notification_completion)) || Intrinsics.areEqual((Object) str, (Object) resources.getString(R.string.pref_key_download_notification_failure)) || Intrinsics.areEqual((Object) str, (Object) resources.getString(R.string.pref_key_notifications_vibrate_download)) || Intrinsics.areEqual((Object) str, (Object) resources.getString(R.string.pref_key_notifications_light_download)) || Intrinsics.areEqual((Object) str, (Object) resources.getString(R.string.pref_key_ringtone_download_complete)) || Intrinsics.areEqual((Object) str, (Object) resources.getString(R.string.pref_key_ringtone_download_fail))) {
                Context requireActivity2 = this$0.requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity2, "requireActivity()");
                Downloader downloader = this$0.downloader;
                // downloader is a late-initialized field of the fragment; if a listed preference
                // changes before it is set, this throws UninitializedPropertyAccessException
                // instead of syncing.
                if (downloader == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("downloader");
                    throw null;
                }
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "preferences");
                // The applier gets the application context rather than the activity, along with
                // the resources, the changed preferences and the downloader; the config file is
                // the task's only argument.
                new DownloadConfigStore.ConfigLoadTask(new DownloadConfigStore.PreferenceConfigApplier(requireActivity2.getResources(), sharedPreferences, requireActivity2.getApplicationContext(), downloader)).execute(new File[]{new File(requireActivity2.getFilesDir(), "download_config.json")});
                Logger.instance.log("Download Config was synced");
            }
        }
    }
}
