/*
 * Static helpers for a loading dialog, a network check and local notifications. initWrapper must
 * run first, because the dialog and network calls use the stored activity. Notification extras are
 * collected with addNotificationExtra, and createNotification uses them and then clears them. Each
 * post takes the next number from a shared counter.
 */
package com.zenlavex.wrapper;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

/**
 * Static helpers shared by the studio's games: the loading dialog, the network check and local
 * notifications. The dialog and the network check use the activity given to initWrapper.
 */
public class CreativeWrapper {
    /**
     * Set only by initWrapper; until then the dialog and network methods fail on a null activity.
     */
    private static Activity activity;
    private static String appName;
    private static String appVersion;
    private static String appPackageName;
    private static String developerName;
    private static ProgressDialog loadingDialog;
    /**
     * Collects extras between posts; createNotification replaces it with an empty bundle after
     * each one.
     */
    private static Bundle notificationExtras = new Bundle();
    /**
     * Shared by the PendingIntent request code and the notify id. The first post uses 1, the
     * second 2, so posts never replace each other.
     */
    private static int notificationId = 0;

    public static void initWrapper(Activity _activity, String app_name, String version, String package_name, String developer) {
        activity = _activity;
        appName = app_name;
        appVersion = version;
        appPackageName = package_name;
        developerName = developer;
    }

    /**
     * Shows a dialog that can't be cancelled, on the UI thread, until hideLoadingDialog. While one is
     * showing, another call does nothing.
     */
    public static void showLoadingDialog(final String title, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checking isShowing as well lets a new dialog appear after an earlier one was
                // dismissed by something other than hideLoadingDialog.
                if (loadingDialog == null || !loadingDialog.isShowing()) {
                    // The last two arguments make the spinner indeterminate and the dialog
                    // non-cancelable, so only hideLoadingDialog closes it.
                    loadingDialog = ProgressDialog.show(activity, title, message, true, false);
                }
            }
        });
    }

    public static void hideLoadingDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes repeated hides, or a hide with no dialog, do nothing.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    public static boolean hasInternetAccess() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no network, and the next line covers
        // that.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The extras go with the next notification only.
     */
    public static void addNotificationExtra(String key, String value) {
        // Putting the same key again overwrites the earlier value.
        notificationExtras.putString(key, value);
    }

    /**
     * Posts a notification that opens activityClassName with the collected extras. The small icon is
     * the mipmap named iconName. From API 26 it goes to a channel named after the app.
     */
    public static void createNotification(Context context, String activityClassName, String iconName, String title, String body) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel. The channel id is the package name, and
        // creating it again with the same id makes no second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
            manager.createNotificationChannel(new NotificationChannel(context.getPackageName(), label, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, context.getPackageName());
        } else {
            builder = new Notification.Builder(context);
        }

        Intent intent = new Intent().setClassName(context, activityClassName).putExtras(notificationExtras);
        // NEW_TASK is needed because the context may be a service rather than an activity.
        // CLEAR_TOP reuses an instance already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationId++;
        // A request code of its own keeps each notification's extras apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // getIdentifier looks the icon up by name under mipmap and returns 0 when no such resource
        // exists.
        builder.setSmallIcon(context.getResources().getIdentifier(iconName, "mipmap", context.getPackageName()))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(notificationId, builder.build());
        // Starting a fresh bundle stops these extras from going with the next notification.
        notificationExtras = new Bundle();
    }
}
