/*
 * Runs a real OpenVpnService session against a local socket peer and watches VpnStatusMonitor's
 * once-a-second work. It covers the countdown seeded by AppPrefs.setLastVersion, the stop on an
 * outdated version, the warning at 300 seconds left and the per-second traffic deltas. setUp
 * connects with a seed of 1000 so nothing ends early, and each test then lowers the seed and
 * advances one tick at a time.
 */
package app.openconnect.core;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import app.config2.Setting;
import app.config2.SettingStore;
import app.model.ServerInfo;
import app.prefs.AppPrefs;
import app.prefs.ServerSelector;
import app.testing.TestApp;
import app.util.AppVersion;
import bing.core.ui.MoreTimeActivity;

import com.google.gson.JsonObject;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VpnStatusMonitorTest {
    private Application app;
    private ServerSocket peer;
    private Socket accepted;
    private OpenVpnService service;
    private VpnStatusMonitor monitor;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        app = RuntimeEnvironment.getApplication();
        // Port 0 picks any free loopback port, with a backlog of one; saveServer points the
        // current server at it.
        peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        saveServer(peer.getLocalPort());

        service = TestApp.bindService();
        // onStatusUpdate is left empty; the tests read the monitor's fields directly.
        monitor = new VpnStatusMonitor(app, true) {
            @Override
            public void onStatusUpdate(OpenVpnService s) {
            }
        };
        TestApp.idleUntil(() -> monitor.service != null, 1000);
        AppPrefs.setLastVersion(1000);
        service.start(app);
        // Blocks until the engine connects to the peer; the accepted socket is kept so send can
        // write traffic later.
        accepted = peer.accept();
        assertTrue(TestApp.idleUntil(() -> service.getState() == OpenVpnService.CONNECTED, 5000));
    }

    @After
    public void tearDown() throws Exception {
        monitor.shutdown();
        service.disconnect();
        peer.close();
        TestApp.stop();
    }

    private static void saveServer(int port) {
        JsonObject o = new JsonObject();
        // Built as JSON so that Gson fills ServerInfo's fields by name: id 2, protocol 2, the
        // loopback address and the chosen port.
        o.addProperty("id", 2);
        o.addProperty("protocol", 2);
        o.addProperty("address", "127.0.0.1");
        o.addProperty("port", port);
        ServerSelector.setCurrent(new Gson().fromJson(o, ServerInfo.class));
    }

    /** Advances the looper by one ticker second. */
    private void tick() {
        // The condition never holds, so idleUntil always runs the full 1000 ms.
        TestApp.idleUntil(() -> false, 1000);
    }

    @Test
    public void countdown_takesOnePerConnectedSecond_disconnectsAtLastSecond() {
        // Seed 3: one tick leaves 2 with the session still connected; the next leaves 1,
        // disconnects and clears connectedSince.
        AppPrefs.setLastVersion(3);
        tick();
        assertEquals(2, monitor.timeLeft);
        assertEquals(OpenVpnService.CONNECTED, service.getState());
        tick();
        assertEquals(1, monitor.timeLeft);
        assertEquals(OpenVpnService.DISCONNECTED, service.getState());
        assertEquals(null, service.connectedSince);
        tick();
        // With the session down, a third tick takes nothing more and the counter stays at 1.
        assertEquals(1, AppPrefs.getCounter());
    }

    @Test
    public void countdown_floorsAtZero_andDisconnects() {
        // Seed 0 does not go to -1: timeLeft and the counter stay at 0, and the session ends.
        AppPrefs.setLastVersion(0);
        tick();
        assertEquals(0, monitor.timeLeft);
        assertEquals(0, AppPrefs.getCounter());
        assertEquals(OpenVpnService.DISCONNECTED, service.getState());
    }

    @Test
    public void versionBelowRequired_disconnects() {
        AppPrefs.setLastVersion(100);
        // An active minimum of 999999 makes AppVersion.isUpdateRequired false, so the first tick
        // disconnects while still counting 100 down to 99.
        SettingStore.saveAll(new ArrayList<>(Collections.singletonList(
                new Setting(AppVersion.MIN_VERSION_SETTING, "999999", 3))));
        tick();
        assertEquals(99, monitor.timeLeft);
        assertEquals(OpenVpnService.DISCONNECTED, service.getState());
    }

    @Test
    public void at300Left_postsWarningThatOpensMoreTime() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Seed 302: one tick reaches 301 and posts nothing, the next reaches 300 and posts one
        // warning, and 299 adds none.
        AppPrefs.setLastVersion(302);
        tick();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        tick();
        assertEquals(300, monitor.timeLeft);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        tick();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MoreTimeActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void deltaStats_perSecond_andLargestTotalKept() throws Exception {
        send(500);
        tick();
        tick();
        assertTrue(monitor.statsReady);
        // The 500 bytes show up as one packet in the delta after two ticks.
        assertEquals(500, monitor.deltaStats.rxBytes);
        assertEquals(1, monitor.deltaStats.rxPkts);
        send(200);
        tick();
        tick();
        assertEquals(200, monitor.deltaStats.rxBytes);
        tick();
        // A quiet tick brings the delta back to 0, so it covers one second rather than a running
        // total.
        assertEquals(0, monitor.deltaStats.rxBytes);
        // At least the 500 plus 200 bytes sent stay in the kept total.
        assertTrue(AppPrefs.getLastTime() >= 700);
    }

    /** Writes n bytes from the peer and gives the engine's thread time to count them. */
    private void send(int n) throws Exception {
        OutputStream out = accepted.getOutputStream();
        out.write(new byte[n]);
        out.flush();
        // A real sleep, because the engine reads on its own thread and not on the looper.
        Thread.sleep(300);
    }
}
