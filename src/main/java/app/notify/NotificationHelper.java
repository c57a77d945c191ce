/*
 * Posts one high-importance notification that opens the caller's Intent when tapped. On Android O
 * and later it first creates or updates the notification channel, and the builder then names that
 * channel by the same id string, so the two strings must stay equal. The title is the collapsed
 * line, and the body is shown in full through a big-text style. The notification plays the default
 * notification sound and is removed when tapped. Posting with an id that is already showing
 * replaces that notification.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.solidvpn.app.R;

public class NotificationHelper {
    public static void showNotification(Context context, Intent intent, int id, String title, String body) {

        // The current time cast to int is the request code, so each call gets a separate
        // PendingIntent instead of updating an earlier one. FLAG_ONE_SHOT lets the intent be sent
        // only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                (int) System.currentTimeMillis(),
                intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "com.solidvpn.app.notify",
                    "App Channel",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Creating a channel that already exists does not duplicate it. Importance, lights and
            // badge stay as they were first set, so later changes to these values do not reach
            // installed devices.
            notificationManager.createNotificationChannel(channel);
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        // On versions before O the channel id is ignored.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext(), "com.solidvpn.app.notify");
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_vpn);
        notificationBuilder.setLargeIcon(largeIcon);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(body);
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        notificationManager.notify(id, notificationBuilder.build());
    }
}
