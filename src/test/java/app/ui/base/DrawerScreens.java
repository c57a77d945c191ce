/*
 * JUnit rule plus helpers for screen tests. before and after wrap TestApp.start and stop, and
 * openHome runs SP with the terms accepted, then builds Home from the intent SP started.
 * putSetting appends a setting to SettingStore, row lays out a RecyclerView to reach a row's view,
 * and tap fires a drawer menu item and idles.
 */
package app.ui.base;


import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.config2.Setting;
import app.config2.SettingStore;
import app.prefs.AppPrefs;
import app.testing.TestApp;
import bing.core.ui.HomeActivity;
import bing.core.uis.SP;

import com.google.android.material.navigation.NavigationView;
import com.solidvpn.app.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** Test rule around TestApp: opens Home as the launcher does and the screens its drawer opens. */
public class DrawerScreens extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        TestApp.start();
    }

    @Override
    protected void after() {
        TestApp.stop();
    }

    /** SP (terms accepted before), then Home; before runs in between. */
    public static HomeActivity openHome(Runnable before) {
        // Accepted terms let SP go on to Home instead of stopping at the agree button.
        AppPrefs.setTermsAccepted(true);
        SP sp = TestApp.launch().get();
        TestApp.idleUntil(sp::isFinishing, 10000);
        // If SP started no Home within the wait, intent is null.
        Intent intent = TestApp.started(HomeActivity.class);
        // This runs after SP has finished and before Home is created, so settings written here are
        // in place when Home reads them.
        before.run();
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    public static void putSetting(String name, String value) {
        ArrayList<Setting> settings = new ArrayList<>(SettingStore.loadAll());
        // The setting is appended to what is stored, so earlier settings stay; priority 3 matches
        // the other settings these tests add.
        settings.add(new Setting(name, value, 3));
        SettingStore.saveAll(settings);
    }

    public static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Nothing lays out views here, so the list is measured and laid out by hand into a 1000 by
        // 2000 area; otherwise no view holders exist and findViewHolderForAdapterPosition returns
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void tap(HomeActivity home, int itemId) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // 400 ms of looper time lets the drawer close and any delayed start run.
        TestApp.idleUntil(() -> false, 400);
    }

    /** The screen Home starts after the drawer's delay and the ad step, or null. */
    public static Intent tap(HomeActivity home, int itemId, Class<?> screen) {
        tap(home, itemId);
        Intent[] intent = new Intent[1];
        // The assignment inside the condition keeps the first matching intent, so started, which
        // consumes intents, is not called again once it has matched.
        TestApp.idleUntil(() -> intent[0] != null || (intent[0] = TestApp.started(screen)) != null, 5000);
        return intent[0];
    }
}
