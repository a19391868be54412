/*
 * Stand-in for Firebase Installations (com.google.firebase:firebase-installations): with no
 * Firebase service, the installation id is made on this device once (a random id) and kept in the
 * app's preferences, as the real SDK keeps the id it gets.
 */
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public final class FirebaseInstallations {
    private final Context context;

    private FirebaseInstallations(Context context) {
        this.context = context;
    }

    public static FirebaseInstallations getInstance() {
        return new FirebaseInstallations(FirebaseApp.getInstance().context);
    }

    public Task<String> getId() {
        SharedPreferences preferences = context.getSharedPreferences("firebase_installations", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return Tasks.forResult(id);
    }
}
