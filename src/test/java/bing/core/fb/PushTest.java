/*
 * Checks that push messages become notifications. firebase runs FBMessageService with a Bundle of
 * string pairs, pushy sends a broadcast with one extra, and posted reads back a notification and
 * clears the manager so the next check starts empty. A notification normally opens SP with the
 * body as an extra. A notification payload wins over the plain keys, a marker in the text turns
 * the tap into a store link, and a message with only a title or only a body posts nothing.
 */
package bing.core.fb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.format.LongFormatter;
import app.testing.TestApp;
import bing.core.uis.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The one notification posted since the last call, or null; then clears them. */
    private Notification posted() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notifications are copied before cancelAll, which empties the manager.
        Notification[] all = shadowOf(manager).getAllNotifications().toArray(new Notification[0]);
        manager.cancelAll();
        // Only the first notification is returned; each step is expected to post at most one.
        return all.length == 0 ? null : all[0];
    }

    private void firebase(String... keyValues) {
        Bundle payload = new Bundle();
        // keyValues alternate key and value, so its length must be even.
        for (int i = 0; i < keyValues.length; i += 2) payload.putString(keyValues[i], keyValues[i + 1]);
        // create then startCommand runs the service the way the system delivers a message intent.
        Robolectric.buildService(FBMessageService.class, new Intent().putExtras(payload)).create().startCommand(0, 1);
    }

    private void pushy(long key, String value) {
        app.sendBroadcast(new Intent("pushy.me").putExtra(LongFormatter.format(key), value));
        // The receiver runs on the main looper, so a short idle lets it post its notification.
        TestApp.idleUntil(() -> false, 50);
    }

    private static Intent opened(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void firebaseAndPushyMessagesOpenSplash() {
        firebase("title", "Hello", "body", "New servers");
        Notification n = posted();
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SP.class.getName(), opened(n).getComponent().getClassName());
        // The body, not the title, is what travels to SP in the extra.
        assertEquals("New servers", opened(n).getStringExtra(LongFormatter.format(-79595736493766L)));

        pushy(-2960635031238L, "Pushy body");
        assertEquals("Pushy body", opened(posted()).getStringExtra(LongFormatter.format(-79595736493766L)));
    }

    @Test
    public void notificationPayloadWinsMarkerOpensStoreAndEmptyIsDropped() {
        firebase("title", "Data", "body", "Data body",
                "gcm.notification.title", "Update", "gcm.notification.body", "[GOOGLE]Get it");
        Notification n = posted();
        assertEquals("Update", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Get it", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(opened(n).getDataString().startsWith("market://details"));

        // A marker inside a pushy message likewise turns the tap into a link, checked against the
        // expected data string.
        pushy(-2960635031238L, "Rate us " + LongFormatter.format(-3080894115526L));
        assertEquals(LongFormatter.format(-3278462611142L), opened(posted()).getDataString());

        firebase("body", "Body only");
        firebase("gcm.notification.title", "Title only");
        // Neither half-filled message posted anything, so nothing is found.
        assertNull(posted());
    }
}
