/*
 * Stand-in for Firebase's app (com.google.firebase:firebase-common): keeps the apps started by
 * name; no Firebase service stands behind them.
 */
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseApp {
    private static final Map<String, FirebaseApp> apps = new HashMap<>();

    public final Context context;
    public final FirebaseOptions options;

    private FirebaseApp(Context context, FirebaseOptions options) {
        this.context = context;
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        FirebaseApp app = new FirebaseApp(context.getApplicationContext(), options);
        apps.put(name, app);
        return app;
    }

    /** The default app; IllegalStateException before it is started. */
    public static synchronized FirebaseApp getInstance() {
        FirebaseApp app = apps.get("[DEFAULT]");
        if (app == null) throw new IllegalStateException("Default FirebaseApp is not initialized");
        return app;
    }
}
