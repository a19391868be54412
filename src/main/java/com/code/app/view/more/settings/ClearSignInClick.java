package com.code.app.view.more.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import app.media3.ActivityUtils;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;
import session.SignInSession;

/**
 * The clear-sign-in preference: the sites' sign-in session goes and a toast says so. It stood in
 * app.downloader.manager.MultiActionHandler (mode 2).
 */
public final class ClearSignInClick implements Preference.OnPreferenceClickListener {
    public final Object first;

    public final Object second;

    public ClearSignInClick(Object object, Object object2) {
        this.first = object;
        this.second = object2;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Fragment settingsFragment = (SettingsActivity.SettingsFragment) this.first;
        Preference clearPreference = (Preference) this.second;
        SignInSession.Clearer clearer = SignInSession.Clearer.INSTANCE;
        // requireContext throws if the fragment is not attached.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settingsFragment.requireContext());
        clearer.clear(preferences);
        Context context = clearPreference.getContext();
        if (context != null) {
            ActivityUtils.showToast(context, R.string.message_cleared_sign_in_session, 0);
        }
        // Returning true marks the click as handled.
        return true;
    }
}
