/*
 * Shows a local notification from a broadcast, following the same flow as FBMessageService. A
 * default title and message are replaced by intent extras when present, and a marker string is
 * stripped from the displayed text. When the marker is present, the tap opens an intent with a
 * formatted action and URI instead of SP's intent. All keys and texts come from
 * LongFormatter.format.
 */
package bing.core.fb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import bing.core.uis.SP;

import app.notify.NotificationHelper;
import app.format.LongFormatter;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String title = LongFormatter.format(-2836080979654L);
        String message = LongFormatter.format(-2879030652614L);

        if (intent.getStringExtra(LongFormatter.format(-2960635031238L)) != null) {
            message = intent.getStringExtra(LongFormatter.format(-2960635031238L));
        }

        if (intent.getStringExtra(LongFormatter.format(-3029354507974L)) != null) {
            title = intent.getStringExtra(LongFormatter.format(-3029354507974L));
        }

        // The marker is tested on the original message, so the check still works after the cleaned
        // copy is made.
        String cleanMessage = message.replace(LongFormatter.format(-3080894115526L), LongFormatter.format(-3119548821190L));

        // The current time truncated to int serves as both the notification id and the value
        // passed to SP.
        int uniqueInt = (int) (System.currentTimeMillis());
        boolean play = message.contains(LongFormatter.format(-3080894115526L));

        Intent notificationIntent;

        if (!play) {
            notificationIntent = SP.createIntent(context, title, cleanMessage, uniqueInt);
        } else {
            notificationIntent = new Intent(LongFormatter.format(-3162498494150L),
                    Uri.parse(LongFormatter.format(-3278462611142L)));
        }

        NotificationHelper.showNotification(context, notificationIntent, uniqueInt, title, cleanMessage);
    }
}
