/*
 * Starts the default Firebase app from the activity's context, which other Firebase calls need
 * first.
 */
package com.zenlavex.library;

import android.app.Activity;

import com.google.firebase.FirebaseApp;

/**
 * Starts Firebase from the google_app_id resource. Push messages then reach the app's
 * FirebaseMessagingService.
 */
public class FirebaseWrapper {
    public static void init(Activity activity) {
        FirebaseApp.initializeApp(activity);
    }
}
