/*
 * Posts a single app notification each time the service is started, built on the IntentService
 * worker thread in onHandleIntent. Tapping it opens MainActivity, and it dismisses itself once
 * tapped. Every post uses the same notification ID, so a new one replaces any still shown instead
 * of adding another.
 */
package com.ralviren.kajol.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.ralviren.kajol.R;
import com.ralviren.kajol.activity.MainActivity;

public class AlarmService extends IntentService {

    // Sets an ID for the notification
    private static final int NOTIFICATION_ID = 1;

    public AlarmService() {
        super("AlarmService");
    }

   @Override
   protected void onHandleIntent(@Nullable Intent intent) {
        Context context =getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        Intent i = new Intent(context, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward and removes the activities above it;
        // NEW_TASK, because it starts from outside an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and the same target intent on every call let the system hand back a
        // matching PendingIntent rather than building a distinct one; FLAG_IMMUTABLE is passed
        // only from API 23 (M), and below that the flags are 0.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, i,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        // Both branches set the same small icon; only API 21 (Lollipop) and up also get the theme
        // accent color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
            notificationBuilder.setColor(context.getResources().getColor(R.color.theme));
        } else {
            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        }
        notificationBuilder.setContentTitle(context.getResources().getString(R.string.app_name));

        notificationBuilder.setContentText("Stay tuned with us and enjoy App !");

        notificationBuilder.setLargeIcon(largeIcon);

        // Auto-cancel removes the notification when the user taps it, after the content intent
        // fires.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(resultPendingIntent);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       return super.onStartCommand(intent,flags,startId);
    }
}
