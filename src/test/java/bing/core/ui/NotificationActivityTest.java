package bing.core.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config2.ListEntry;
import app.config2.ListStore;

import com.google.gson.Gson;
import com.solidvpn.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private NotificationActivity open() {
        NotificationActivity.openNotifications(app);
        return Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static View row(NotificationActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ListEntry entry(String key, String value) {
        return new Gson().fromJson("{\"key\":\"" + key + "\",\"value\":\"" + value + "\"}", ListEntry.class);
    }

    @Test
    public void listsStoredNotificationsAndRemovesThem() {
        List<ListEntry> stored = new ArrayList<>();
        stored.add(entry("Welcome", "Thanks for installing"));
        stored.add(entry("News", "New servers"));
        ListStore.saveAll(stored);
        NotificationActivity activity = open();
        View emptyView = activity.findViewById(R.id.liEmpty);

        assertEquals(View.GONE, emptyView.getVisibility());
        assertEquals("New servers", ((TextView) row(activity, 1).findViewById(R.id.textMessage)).getText().toString());

        row(activity, 0).findViewById(R.id.buttonRemove).performClick();
        assertEquals(1, ListStore.loadAll().size());
        assertEquals("News", ListStore.loadAll().get(0).getKey());
        assertEquals("News", ((TextView) row(activity, 0).findViewById(R.id.textTitle)).getText().toString());
        assertEquals(View.GONE, emptyView.getVisibility());

        row(activity, 0).findViewById(R.id.buttonRemove).performClick();
        assertEquals(0, ListStore.loadAll().size());
        assertEquals(View.VISIBLE, emptyView.getVisibility());
    }

    @Test
    public void showsEmptyViewWhenNothingIsStored() {
        assertEquals(View.VISIBLE, open().findViewById(R.id.liEmpty).getVisibility());
    }

    @Test
    public void storeIgnoresRemoveOutOfRange() {
        List<ListEntry> stored = new ArrayList<>();
        stored.add(entry("Only", "One"));
        ListStore.saveAll(stored);
        ListStore.removeAt(1);
        ListStore.removeAt(-1);
        assertEquals("Only", ListStore.loadAll().get(0).getKey());
    }
}
