/*
 * Checks Home's navigation drawer. The toolbar icon and buttonSetting open and close it, its
 * header shows the version, and Rate, Feedback, Share, Notifications and Language each start their
 * dialog or activity. Every test opens Home through DrawerScreens with ad slot 3 switched on and
 * reads started activities from Robolectric's queue, where each read consumes an intent.
 */
package app.ui.base;

import static app.ui.base.DrawerScreens.tap;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.format.LongFormatter;
import app.testing.TestApp;
import bing.core.ui.*;
import client.core.dialog.RateDialog;

import com.google.android.material.navigation.NavigationView;
import com.solidvpn.app.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {
    @Rule public DrawerScreens screens = new DrawerScreens();
    private HomeActivity home;

    @Before
    public void setUp() {
        // Slot 3 on: Notifications and Language show the slot-9 interstitial first.
        home = DrawerScreens.openHome(() -> DrawerScreens.putSetting(LongFormatter.format(-57237139142L) + 3, "1"));
    }

    /** computeScroll stands for the frames that move the drawer (nothing draws here). */
    private boolean drawerOpen() {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Without this call the drawer's movement never advances and isDrawerOpen would not
        // change.
        drawer.computeScroll();
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    private static Intent next() {
        // Consumes the next started activity, or gives null if none is queued.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void toolbarIconTogglesDrawerAndHeaderShowsVersion() {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        View icon = null;
        // The navigation icon is found by type among the toolbar's children; if there are several,
        // the last one wins.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) icon = toolbar.getChildAt(i);
        }
        icon.performClick();
        // Clicking toggles the drawer: open, then closed, and then buttonSetting opens it again.
        assertTrue(TestApp.idleUntil(this::drawerOpen, 3000));
        icon.performClick();
        assertTrue(TestApp.idleUntil(() -> !drawerOpen(), 3000));
        home.findViewById(R.id.buttonSetting).performClick();
        assertTrue(TestApp.idleUntil(this::drawerOpen, 3000));

        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        // The expected text follows the app's version name, so it must change with it.
        assertEquals("Version : 1.0.1", ((TextView) header.findViewById(R.id.textAppVersion)).getText().toString());
    }

    @Test
    public void rateOpensDialogWhoseRateButtonOpensStoreLink() {
        tap(home, R.id.nav_rate);
        RateDialog dialog = (RateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button starts the store link; the 100 ms idle after it lets the click's
        // work reach the activity queue.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> false, 100);
        assertEquals(LongFormatter.format(-80098247667398L), next().getDataString());
    }

    @Test
    public void feedbackAndShareHandTheirIntentsToTheSystem() {
        tap(home, R.id.nav_feedback);
        // Feedback starts an intent that wraps the mail intent in EXTRA_INTENT, and the wrapped
        // action is what gets checked.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(LongFormatter.format(-81983738310342L), mail.getAction());

        tap(home, R.id.nav_share);
        Intent share = next();
        assertEquals(LongFormatter.format(-81468342234822L), share.getAction());
        // The share text extra must contain the expected substring, not equal it.
        assertTrue(share.getStringExtra(LongFormatter.format(-81756105043654L))
                .contains(LongFormatter.format(-80802622303942L)));
    }

    @Test
    public void notificationsAndLanguageOpenAfterTheAdStep() {
        // Each tap waits through the drawer's delay and the slot-9 interstitial before the screen
        // starts; started() skips the ad's own activity.
        assertNotNull(tap(home, R.id.nav_notification, NotificationActivity.class));
        assertNotNull(tap(home, R.id.nav_language, LanguageActivity.class));
        // The drawer is closed again after navigating.
        assertFalse(drawerOpen());
    }
}
