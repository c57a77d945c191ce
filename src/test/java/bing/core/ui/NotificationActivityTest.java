/*
 * Checks that NotificationActivity, opened from Home's drawer, lists the entries saved in
 * ListStore. Each remove button deletes its entry from both the store and the list, until the
 * empty view shows.
 */
package bing.core.ui;

import static app.ui.base.DrawerScreens.row;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import app.config2.ListEntry;
import app.config2.ListStore;
import app.ui.base.DrawerScreens;

import com.google.gson.Gson;
import com.solidvpn.app.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    @Rule public DrawerScreens screens = new DrawerScreens();

    private static ListEntry entry(String key, String value) {
        // Builds a ListEntry through Gson from raw JSON, so no constructor is needed. The key and
        // value are pasted in unescaped, so they must not contain quotes.
        return new Gson().fromJson("{\"key\":\"" + key + "\",\"value\":\"" + value + "\"}", ListEntry.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsStoredNotificationsAndRemovesThemDownToEmptyView() {
        ListStore.saveAll(Arrays.asList(entry("Welcome", "Thanks"), entry("News", "New servers")));
        HomeActivity home = DrawerScreens.openHome(() -> { });
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class,
                DrawerScreens.tap(home, R.id.nav_notification, NotificationActivity.class)).setup().get();
        View emptyView = activity.findViewById(R.id.liEmpty);
        assertEquals(View.GONE, emptyView.getVisibility());
        // Row 1 shows the second saved entry, so the list order follows the store.
        assertEquals("New servers", text(row(activity, 1), R.id.textMessage));

        // The store is edited by position and the list reloaded from it.
        row(activity, 0).findViewById(R.id.buttonRemove).performClick();
        // Removing row 0 drops Welcome, leaving News first in both the store and the list. The
        // empty view stays hidden until the last entry is removed.
        assertEquals("News", ListStore.loadAll().get(0).getKey());
        assertEquals("News", text(row(activity, 0), R.id.textTitle));
        assertEquals(View.GONE, emptyView.getVisibility());
        row(activity, 0).findViewById(R.id.buttonRemove).performClick();
        assertEquals(0, ListStore.loadAll().size());
        assertEquals(View.VISIBLE, emptyView.getVisibility());
    }
}
