/*
 * Turns a Firebase push into a local notification. Title and body come first from the data
 * payload, and the notification payload overrides them; a message missing either is dropped. A
 * "[GOOGLE]" marker in the body is removed from the shown text and switches the tap action from
 * SP's intent to a market details link.
 */
package bing.core.fb;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import bing.core.uis.SP;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.notify.NotificationHelper;

public class FBMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title = "";
        String message = "";

        if (remoteMessage.getData().size() > 0) {
            title = remoteMessage.getData().get("title");
            message = remoteMessage.getData().get("body");
        }

        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
        }

        if(TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) return;

        String cleanMessage = message.replace("[GOOGLE]","");

        // The current time truncated to int is both the notification id and the value passed to
        // SP.createIntent.
        int uniqueInt = (int) (System.currentTimeMillis());
        boolean play = message.contains("[GOOGLE]");

        Intent notificationIntent;

        if(!play){
            notificationIntent = SP.createIntent(this.getApplicationContext(), title, cleanMessage, uniqueInt);
        }else{
            notificationIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.example.tunnel"));
        }

        NotificationHelper.showNotification(this, notificationIntent, uniqueInt, title, cleanMessage);
    }
}
