/*
 * Robolectric tests that start TestApp in setUp and stop it in tearDown, so each test begins with
 * fresh app and backend state. openHome runs the SP launch screen until it finishes, builds Home
 * from the Intent it started and waits until a server is saved. openList then clicks Home's
 * country row and builds whichever screen that click led to, SV or VC. The tests tap rows, then
 * check the stored choice through ServerSelector, AppPrefs and SessionInfo, and Home's country
 * text.
 */
package bing.core.uis;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config2.SessionInfo;
import app.keys.ServerKeys;
import app.locale.LocalizedStrings;
import app.model.Scope;
import app.model.ServerInfo;
import app.prefs.AppPrefs;
import app.prefs.AppSettings;
import app.prefs.ServerSelector;
import app.testing.TestApp;
import bing.core.ui.HomeActivity;

import com.solidvpn.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Choosing a server (SV) or a region (VC) from Home's country row, on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        AppPrefs.setTermsAccepted(true);
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    /** SP, then Home in the given group once Home has stored the servers it fetched. */
    private void openHome(int group) {
        SP sp = TestApp.launch().get();
        // Waits up to 10000 ms for SP to finish; TestApp.started then hands back the Intent for
        // Home that SP left.
        TestApp.idleUntil(sp::isFinishing, 10000);
        Intent intent = TestApp.started(HomeActivity.class);
        // Set before Home is built so Home's setup reads it; these tests use -1 for the SV path
        // and 7 for the VC path.
        SessionInfo.setTargetId(group);
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // An id of 0 means no server is stored yet; the wait ends once Home's own fetch has saved
        // one.
        assertTrue(TestApp.idleUntil(() -> ServerSelector.getSavedServer().getId() != 0, 10000));
    }

    /** Taps the country row and opens the list screen Home starts after the ad step. */
    private <T extends Activity> T openList(Class<T> screen) {
        home.findViewById(R.id.layoutCountry).performClick();
        final Intent[] intent = new Intent[1];
        // The array lets the lambda keep the Intent; once one is non-null the or short-circuits,
        // so later polls never replace it.
        assertTrue(TestApp.idleUntil(() -> intent[0] != null || (intent[0] = TestApp.started(screen)) != null, 10000));
        return Robolectric.buildActivity(screen, intent[0]).setup().get();
    }

    private static RecyclerView list(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // A fixed 480x2000 layout makes the RecyclerView bind its rows; without it
        // findViewHolderForAdapterPosition finds no holders.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private String homeText() {
        return ((TextView) home.findViewById(R.id.textCountry)).getText().toString();
    }

    @Test
    public void serverList_showsFetchedServersAndReloads() {
        openHome(-1);
        // Back at the default stamp: SV clears the stored list and its own fetch refills it.
        AppSettings.setLastUpdate(Scope.DATA, ServerKeys.getTimestamp());
        SV sv = openList(SV.class);

        // list() measures and lays out again on every poll, so rows from SV's fetch are bound as
        // they arrive.
        assertTrue(TestApp.idleUntil(() -> list(sv).getAdapter().getItemCount() == 2, 10000));
        assertEquals(110, AppSettings.getLastUpdate(Scope.DATA));
        ServerInfo saved = ServerSelector.getSavedServer();
        // After SV's fetch the saved server must still be in the stored list, and Home must show
        // its country.
        assertNotNull(ServerSelector.findServerById(ServerSelector.loadServers(), saved.getId()));
        assertEquals(saved.getCountry(), homeText());

        sv.findViewById(R.id.buttonReloadServer).performClick();
        // Checked right after the click, before the looper runs, while the reload animation is
        // still attached.
        assertNotNull(sv.findViewById(R.id.buttonReloadServer).getAnimation());
        // A condition that never holds makes idleUntil simply run the looper for 500 ms; the
        // reload must leave two rows.
        TestApp.idleUntil(() -> false, 500);
        assertEquals(2, list(sv).getAdapter().getItemCount());
    }

    @Test
    public void pickServer_becomesSavedAndHomeShowsIt_savedOneOnlyCloses() {
        openHome(-1);
        ServerInfo saved = ServerSelector.getSavedServer();
        SV sv = openList(SV.class);
        RecyclerView rows = list(sv);
        // Whichever of the first two servers isn't saved, so the tap really changes the choice.
        int other = ServerSelector.loadServers().get(0).isSameAs(saved) ? 1 : 0;
        rows.findViewHolderForAdapterPosition(other).itemView.performClick();
        TestApp.idleUntil(() -> false, 200);

        ServerInfo picked = ServerSelector.getSavedServer();
        assertFalse(picked.isSameAs(saved));
        assertTrue(sv.isFinishing());
        assertEquals(picked.getCountry(), homeText());
        // The pick also reaches SessionInfo's server id, not only ServerSelector.
        assertEquals(picked.getId(), SessionInfo.getServerId());

        SV again = openList(SV.class);
        // The same row is now the saved server: tapping it only closes the list and leaves the
        // saved server as it was.
        list(again).findViewHolderForAdapterPosition(other).itemView.performClick();
        assertTrue(again.isFinishing());
        assertTrue(ServerSelector.getSavedServer().isSameAs(picked));
    }

    @Test
    public void regionList_pickStoresRegionAndHomeShowsIt() {
        openHome(7);
        VC vc = openList(VC.class);
        RecyclerView rows = list(vc);
        // Group 7's list has three rows; row 1 must store the code "NL".
        assertEquals(3, rows.getAdapter().getItemCount());

        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestApp.idleUntil(() -> false, 200);
        assertEquals("NL", AppPrefs.getChosenRegion());
        assertTrue(vc.isFinishing());
        // Home shows the localized name looked up for the stored code, not the code itself.
        assertEquals(LocalizedStrings.lookup("NL"), homeText());
    }

    @Test
    public void longPressOnCountryRow_showsLatencyOfSavedServer() {
        openHome(-1);
        home.findViewById(R.id.layoutCountry).performLongClick();
        // The toast must match Home's text exactly, including the " (ms)" suffix.
        assertEquals("Latency: " + ServerSelector.getSavedServer().getLatency() + " (ms)",
                ShadowToast.getTextOfLatestToast());
    }
}
