package bing.core.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import app.format.LongFormatter;
import bing.core.uis.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification firebase(Bundle payload) {
        Robolectric.buildService(FBMessageService.class, new Intent().putExtras(payload)).create().startCommand(0, 1);
        List<Notification> all = posted();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static String text(Notification n, String key) {
        return n.extras.getCharSequence(key).toString();
    }

    private static Intent opened(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void firebaseDataMessageOpensSplash() {
        Bundle data = new Bundle();
        data.putString("title", "Hello");
        data.putString("body", "New servers");
        Notification n = firebase(data);

        assertEquals("Hello", text(n, Notification.EXTRA_TITLE));
        assertEquals("New servers", text(n, Notification.EXTRA_TEXT));
        Intent intent = opened(n);
        assertEquals(SP.class.getName(), intent.getComponent().getClassName());
        assertEquals("Hello", intent.getStringExtra(LongFormatter.format(-79569966689990L)));
        assertEquals("New servers", intent.getStringExtra(LongFormatter.format(-79595736493766L)));
    }

    @Test
    public void notificationPayloadWinsAndStoreMarkerOpensStore() {
        Bundle data = new Bundle();
        data.putString("title", "Data title");
        data.putString("body", "Data body");
        data.putString("gcm.notification.title", "Update");
        data.putString("gcm.notification.body", "[GOOGLE]Get the new version");
        Notification n = firebase(data);

        assertEquals("Update", text(n, Notification.EXTRA_TITLE));
        assertEquals("Get the new version", text(n, Notification.EXTRA_TEXT));
        assertEquals(Intent.ACTION_VIEW, opened(n).getAction());
        assertTrue(opened(n).getDataString().startsWith("market://details"));
    }

    @Test
    public void emptyTitleOrBodyIsDropped() {
        Bundle noTitle = new Bundle();
        noTitle.putString("body", "Body only");
        firebase(noTitle);
        Bundle noBody = new Bundle();
        noBody.putString("gcm.notification.title", "Title only");
        firebase(noBody);

        assertTrue(posted().isEmpty());
    }

    @Test
    public void pushyBroadcastOpensSplashOrStore() {
        app.sendBroadcast(new Intent("pushy.me")
                .putExtra(LongFormatter.format(-3029354507974L), "Pushy title")
                .putExtra(LongFormatter.format(-2960635031238L), "Pushy body"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = posted().get(0);
        assertEquals("Pushy title", text(n, Notification.EXTRA_TITLE));
        assertEquals(SP.class.getName(), opened(n).getComponent().getClassName());
        assertEquals("Pushy body", opened(n).getStringExtra(LongFormatter.format(-79595736493766L)));

        // The marker anywhere in the message sends the tap to the store link instead.
        app.sendBroadcast(new Intent("pushy.me").putExtra(LongFormatter.format(-2960635031238L),
                "Rate us " + LongFormatter.format(-3080894115526L)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = opened(posted().get(1));
        assertEquals(LongFormatter.format(-3162498494150L), store.getAction());
        assertEquals(LongFormatter.format(-3278462611142L), store.getDataString());
    }
}
