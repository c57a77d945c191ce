/*
 * Checks under Robolectric that the stored last-update time for a scope starts at
 * ServerKeys.getTimestamp(), ignores earlier values, accepts later ones, is kept separately per
 * scope, and can be set back to that default. Each test gets a fresh TestApp backend and cleared
 * static state in setUp, released again in tearDown.
 */
package app.prefs;

import app.keys.ServerKeys;
import app.model.Scope;
import app.testing.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Before
    public void setUp() throws Exception {
        TestApp.start();
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    @Test
    public void lastUpdate_movesOnlyForwardExceptToTheDefault() {
        assertEquals(ServerKeys.getTimestamp(), AppSettings.getLastUpdate(Scope.ROOT));
        AppSettings.setLastUpdate(Scope.ROOT, 100);
        // 90 is below the stored 100, so this write is expected to leave the value at 100.
        AppSettings.setLastUpdate(Scope.ROOT, 90);
        assertEquals(100, AppSettings.getLastUpdate(Scope.ROOT));
        AppSettings.setLastUpdate(Scope.ROOT, 120);
        assertEquals(120, AppSettings.getLastUpdate(Scope.ROOT));
        // DATA was never written, so it still reports the default: writes to ROOT do not reach
        // other scopes.
        assertEquals(ServerKeys.getTimestamp(), AppSettings.getLastUpdate(Scope.DATA));

        AppSettings.setLastUpdate(Scope.ROOT, ServerKeys.getTimestamp());
        assertEquals(ServerKeys.getTimestamp(), AppSettings.getLastUpdate(Scope.ROOT));
    }
}
