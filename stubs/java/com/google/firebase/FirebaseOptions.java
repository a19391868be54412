/*
 * Stand-in for Firebase's options (com.google.firebase:firebase-common): read from the app's
 * google_app_id string resource, as the real class reads the google-services values.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {
    public final String applicationId;

    private FirebaseOptions(String applicationId) {
        this.applicationId = applicationId;
    }

    /** Null when the app has no google_app_id resource. */
    public static FirebaseOptions fromResource(Context context) {
        int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
        return id == 0 ? null : new FirebaseOptions(context.getString(id));
    }
}
