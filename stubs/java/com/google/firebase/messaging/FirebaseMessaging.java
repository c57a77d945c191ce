// Stand-in for Firebase Cloud Messaging (not served by Maven Central): topic subscription is kept
// in this process only; nothing is sent to a server.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Only records the topic here; Firebase subscribes with its server and returns a Task.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
