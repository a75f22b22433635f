/*
 * Returns a notification builder preset with icon, title, text and time that dismisses itself when
 * tapped; the optional large icon and tap action are set only when given, and posting the
 * notification is left to the caller.
 */
package com.velrotor.reader.utilities.android;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

/**
 * Builds the app's notifications.
 */
public final class NotificationHelper {

    private NotificationHelper() {
    }

    public static NotificationCompat.Builder createBuilder(Context context, int smallIcon, String title, String text,
            Bitmap largeIcon, long when, PendingIntent contentIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(when)
                .setAutoCancel(true);
        // A null argument leaves that part unset.
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        return builder;
    }
}
