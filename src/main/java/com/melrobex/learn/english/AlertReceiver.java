/*
 * Posts the reminder notification when the alarm broadcast arrives. It first makes sure the
 * notification channel exists on Android O and later, then wraps a launch of MainActivity in a
 * PendingIntent. The notification is posted under one fixed id.
 */
package com.melrobex.learn.english;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Receives the reminder alarm that MainActivity sets (noon, every 4 days) and shows a
 * notification that opens the app.
 */
public class AlertReceiver extends BroadcastReceiver {
    /**
     * The channel is created and the builder posts under this one id; on Android O and later a
     * notification whose channel does not exist is not shown, so the two uses must match.
     */
    private static final String CHANNEL_ID = "reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel whose id already exists only updates
        // it, so this runs again on every broadcast without error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, MainActivity.class);
        // With request code 0 and the same target, every reminder gets back the same
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes it.
        PendingIntent pi = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play_record)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder))
                .setContentIntent(pi)
                .setAutoCancel(true);
        // Because the id is always 1, a new reminder replaces one still showing instead of adding
        // a second.
        manager.notify(1, builder.build());
    }
}
