/*
 * Tests of the SP activity launched through TestApp against its local backend. A first start
 * stores the backend's records, shows the agree button and opens LanguageActivity once agreed,
 * while a later start goes straight to HomeActivity. With the backend stopped and no network, SP
 * still shows the terms with an offline toast and stores nothing. The last test checks that only
 * records newer than the stored ROOT last-update stamp are applied.
 */
package bing.core.uis;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import app.config2.AdConfig;
import app.config2.SessionInfo;
import app.config2.SettingStore;
import app.config2.TargetStore;
import app.model.Scope;
import app.prefs.AppPrefs;
import app.prefs.AppSettings;
import app.testing.TestApp;
import bing.core.ui.HomeActivity;
import bing.core.ui.LanguageActivity;

import com.solidvpn.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SPTest {

    @Before
    public void setUp() throws Exception {
        TestApp.start();
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    @Test
    public void firstStart_storesRecordsShowsTermsAndAgreeOpensLanguage() {
        SP sp = TestApp.launch().get();

        assertEquals(View.VISIBLE, sp.findViewById(R.id.buttonAgree).getVisibility());
        // Each store is filled from the backend's records on this first start. ROOT's last update
        // ends at 150, the same value laterRecordsOnly reaches from 125.
        assertEquals("DE", SessionInfo.getCountry());
        assertEquals(3, AppSettings.getSettings().getLevel());
        assertEquals(3, AdConfig.loadAll().size());
        assertEquals(443, AppSettings.getSavedPort());
        assertEquals(Arrays.asList("DE", "NL", "US"), AppSettings.getHistory());
        assertEquals(7, SessionInfo.getTargetId());
        assertEquals(150, AppSettings.getLastUpdate(Scope.ROOT));

        sp.findViewById(R.id.buttonAgree).performClick();
        assertTrue(AppPrefs.isTermsAccepted());
        assertTrue(sp.isFinishing());
        assertTrue(TestApp.started(LanguageActivity.class) != null);
    }

    @Test
    public void laterStart_opensHome() {
        AppPrefs.setTermsAccepted(true);
        SP sp = TestApp.launch().get();

        // With terms already accepted, SP finishes on its own within 10 s and never shows the
        // agree button.
        assertTrue(TestApp.idleUntil(sp::isFinishing, 10000));
        assertEquals(View.GONE, sp.findViewById(R.id.buttonAgree).getVisibility());
        assertTrue(TestApp.started(HomeActivity.class) != null);
    }

    @Test
    public void backendUnreachableAndOffline_stillMovesOnWithToast() {
        // Stopping the backend and clearing the active network cause both failures at once.
        TestApp.backend.stop();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        SP sp = TestApp.launch().get();

        assertEquals(View.VISIBLE, sp.findViewById(R.id.buttonAgree).getVisibility());
        assertEquals(sp.getString(R.string.message_offline), ShadowToast.getTextOfLatestToast());
        assertTrue(AdConfig.loadAll().isEmpty());
    }

    /** Only records newer than the stored last update come; each goes to its store by key. */
    @Test
    public void laterRecordsOnly_dispatchedByKey() {
        // Starting from 125, only later records apply: ads and settings stay empty, targets get 2
        // entries, the history is still stored and the stamp moves up to 150.
        AppSettings.setLastUpdate(Scope.ROOT, 125);
        TestApp.launch();

        assertTrue(AdConfig.loadAll().isEmpty());
        assertTrue(SettingStore.loadAll().isEmpty());
        assertEquals(Arrays.asList("DE", "NL", "US"), AppSettings.getHistory());
        assertEquals(2, TargetStore.loadAll().size());
        assertEquals(150, AppSettings.getLastUpdate(Scope.ROOT));
    }
}
