/*
 * Reads the hostnames stored under the clicked preference's key as one comma-joined string and
 * turns them into list items. It then inflates the list-input layout and wires the add button and
 * the input's editor action to a hostname validator and a URL host extractor. Row actions go
 * through a MultiActionHandler, and every path saves through one ListPreferenceSaver. Finally it
 * seeds the fragment-scoped view model with the items and shows the layout in an alert.
 */
package com.code.app.view.more.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.code.app.view.custom.EmptyMessageView;
import com.code.app.view.main.listinput.ListInputViewModel;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import listinput.AddItemClickListener;
import listinput.InputActionListener;
import ui.ListFactory;
import ui.dialog.AlertDialogLambda;
import ui.dialog.ListInputAdapter;
import ui.dialog.ListInputItem;
import app.downloader.manager.MultiActionHandler;

/**
 * The hostname whitelist preference: a dialog lists the stored hosts, adds one from the input and
 * removes one by its row button, saving the list each time. It stood in
 * app.listener.MultiActionListener (kind 3).
 */
public final class WhitelistPreferenceClick implements Preference.OnPreferenceClickListener {
    /**
     * Must be a SettingsActivity.SettingsFragment; the cast in onPreferenceClick throws
     * ClassCastException for anything else.
     */
    public final Object owner;

    public WhitelistPreferenceClick(Object owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)this.owner;
        FragmentActivity activity = fragment.getActivity();
        // A fragment with no activity shows nothing, yet the click still counts as handled.
        if (activity != null) {
            SharedPreferences sharedPreferences = fragment.getPreferenceManager().getSharedPreferences();
            String packages;
            Collection items;
            // Missing shared preferences or no stored value both give an empty list.
            if (sharedPreferences != null && (packages = sharedPreferences.getString(preference.getKey(), null)) != null) {
                // Kotlin split with limit 0 keeps empty parts; for example "a.com,,b.org," yields
                // "a.com", "", "b.org", "", and the loop drops the empty ones, leaving two items.
                Iterable parts = StringsKt.split(packages, new String[]{","}, false, 0);
                ArrayList list = new ArrayList<>();
                items = list;
                for (String part : (Iterable<String>)parts) {
                    if (!(part.length() > 0)) {
                        part = null;
                    }
                    ListInputItem item = part != null ? new ListInputItem(part) : null;
                    if (item != null) {
                        list.add(item);
                    }
                }
            } else {
                items = CollectionsKt.emptyList();
            }

            HostnameValidator hostnameValidator = new HostnameValidator(activity);
            UrlHostExtractor urlHostExtractor = UrlHostExtractor.INSTANCE;
            // The same saver goes to the row handler and both add listeners, so each change is
            // written back to this preference's key.
            ListPreferenceSaver listener = new ListPreferenceSaver(fragment, preference);
            Context context = fragment.getActivity();
            if (context != null) {
                Activity hostActivity = fragment.getActivity();
                Application application = hostActivity.getApplication();
                ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application);
                // The view model is scoped to the fragment, so opening the dialog again while the
                // fragment lives reuses the same instance, and the reset below replaces its list.
                ListInputViewModel viewModel = new ViewModelProvider(fragment, factory).get(ListInputViewModel.class);
                View mainView = LayoutInflater.from(context)
                        .inflate(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.layout.layout_input_list, null, false);
                String emptyMessage = context.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.empty_list_message);
                EmptyMessageView messageView = (EmptyMessageView)mainView.findViewById(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.id.emptyMessage);
                // No ad is shown in the empty-list message inside this dialog.
                messageView.setEnabledAds(false);
                messageView.setMessage(emptyMessage);
                RecyclerView listView = (RecyclerView)mainView.findViewById(com.applovin.mediation.adapters.inmobi.R.id.listView);
                EmptyMessageView emptyMessageView = (EmptyMessageView)mainView.findViewById(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.id.emptyMessage);
                ListInputAdapter adapter = new ListInputAdapter(listView, viewModel, fragment, emptyMessageView);
                // The whole stored list is given at once, so paging and pull-to-refresh are off.
                adapter.setLoadMoreEnabled(false);
                adapter.setRefreshEnabled(false);
                adapter.setMenuHandler(new MultiActionHandler(listener, adapter, 1));
                ((RecyclerView)mainView.findViewById(com.applovin.mediation.adapters.inmobi.R.id.listView)).setAdapter(adapter);
                ((ImageButton)mainView.findViewById(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.id.ibAdd)).setOnClickListener(new AddItemClickListener(mainView, hostnameValidator, urlHostExtractor, adapter, listener));
                ((EditText)mainView.findViewById(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.id.etInput)).setOnEditorActionListener(new InputActionListener(hostnameValidator, urlHostExtractor, adapter, mainView, listener));
                // This runs only after the adapter and listeners are wired, and toList hands the
                // view model its own copy of the items.
                viewModel.getReset().setValue(CollectionsKt.toList(items));
                ListFactory.alert(context, null, new AlertDialogLambda(mainView));
            }
        }

        // Returning true in every case marks the click as handled.
        return true;
    }
}
