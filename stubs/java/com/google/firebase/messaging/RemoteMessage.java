// Stand-in for Firebase Cloud Messaging (not served by Maven Central): a message read from the
// Bundle it was delivered in. Keys under "gcm.notification." (or "gcm.n.") form the notification
// payload; the other keys, except the ones the transport adds, form the data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        String title = read("title");
        String body = read("body");
        // Only title and body are read here; the SDK's Notification also carries fields such as
        // icon, sound, tag and click action.
        if (title == null && body == null) {
            return null;
        }
        return new Notification(title, body);
    }

    private String read(String name) {
        String value = bundle.getString("gcm.notification." + name);
        return value != null ? value : bundle.getString("gcm.n." + name);
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
