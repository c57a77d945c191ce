/*
 * Tests ConfigLoader against the TestApp backend. Login over two hosts is checked twice: one
 * failing host still lets the other's reply fill SessionInfo, and two failing hosts report one
 * error. A Parse profile query filtered by owner and time is also checked. Results collect in one
 * list as a region, a country or the word error.
 */
package app.parse;

import app.config2.ConfigPayload;
import app.config2.SessionInfo;
import app.keys.ServerKeys;
import app.prefs.AppSettings;
import app.server.ServerInfoCallback;
import app.testing.TestApp;

import com.parse.Parse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {
    private final List<String> results = new ArrayList<>();

    private final ServerInfoCallback login = new ServerInfoCallback() {
        @Override public void onSuccess(ConfigPayload result) { results.add(result.getRegion()); }
        @Override public void onError(String error) { results.add("error"); }
    };

    @Before
    public void setUp() throws Exception {
        TestApp.start();
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    private String gone() {
        // Same backend with a path that fails, so the tests differ only in which hosts are given.
        return "http://127.0.0.1:" + TestApp.backend.getPort() + "/gone/";
    }

    @Test
    public void login_fallsBackToBackupHostAndKeepsSession() {
        AppSettings.setHost(gone());
        // The second argument is the host just set to fail; the result still arrives, from the
        // backup host.
        ConfigLoader.login(AppSettings.getBackupHost(), AppSettings.getHost(), login);

        assertTrue(TestApp.idleUntil(() -> !results.isEmpty(), 10000));
        assertEquals("[DE]", results.toString());
        assertEquals("DE", SessionInfo.getCountry());
        // Login also stores country DE and user id 1000 in SessionInfo.
        assertEquals("1000", SessionInfo.getUserId());
    }

    @Test
    public void login_bothHostsFailing_reportsError() {
        ConfigLoader.login(gone(), gone(), login);

        assertTrue(TestApp.idleUntil(() -> !results.isEmpty(), 10000));
        assertEquals("[error]", results.toString());
        // The target id stays at -1 when no host answers.
        assertEquals(-1, SessionInfo.getTargetId());
    }

    /** Profiles for everyone (owner 0) or this owner, newer than the given time. */
    @Test
    public void fetchItemsInRange_filtersByOwnerAndTime() {
        // Parse is initialised with the app keys and the primary URL before the query runs.
        Parse.initialize(new Parse.Configuration.Builder(RuntimeEnvironment.getApplication())
                .applicationId(ServerKeys.getPaKey()).clientKey(ServerKeys.getPbKey())
                .server(AppSettings.getPrimaryUrl()).build());
        ConfigLoader.fetchItemsInRange(105, 7, new ResultCallback() {
            @Override public void onItems(List<RemoteRecord> items) {
                for (RemoteRecord item : items) results.add(ResponseParser.parseProfile(item).getCountry());
            }
            @Override public void onError(String error) { results.add("error"); }
        });

        assertTrue(TestApp.idleUntil(() -> !results.isEmpty(), 10000));
        // Two matching profiles, parsed in the order the query returned them.
        assertEquals("[Netherlands, Germany]", results.toString());
    }
}
