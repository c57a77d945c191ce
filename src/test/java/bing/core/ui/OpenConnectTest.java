/*
 * Robolectric tests of the protocol 2 path: the app.openconnect OpenVpnService, bound through
 * TestApp, connects to a loopback ServerSocket that plays the server. saveServer stores a single
 * protocol 2 server, and connectFromHome walks from SP to Home, taps connect, accepts the engine's
 * TCP connection and waits for Connected. Tests then check the countdown timer, the traffic speed,
 * the DS disconnect path and SP's behavior when the engine is already connected. tearDown
 * disconnects the service before closing the peer.
 */
package bing.core.ui;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import app.model.Scope;
import app.model.ServerInfo;
import app.openconnect.core.OpenVpnService;
import app.prefs.AppPrefs;
import app.prefs.AppSettings;
import app.prefs.ServerSelector;
import app.testing.TestApp;
import bing.core.uis.SP;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solidvpn.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Protocol 2 through the screens, with the real OpenConnect service bound and a local peer. */
@RunWith(RobolectricTestRunner.class)
public class OpenConnectTest {
    private Application app;
    private ServerSocket peer;
    private Socket accepted;
    private OpenVpnService service;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        app = RuntimeEnvironment.getApplication();
        // A backlog of 1 is enough, since each test accepts at most one connection.
        peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void tearDown() throws Exception {
        // service is still null when a test fails before binding.
        if (service != null) service.disconnect();
        peer.close();
        TestApp.stop();
    }

    /** Our peer as the only listed server (protocol 2), chosen, with no newer server records. */
    private void saveServer() {
        JsonObject o = new JsonObject();
        o.addProperty("id", 2);
        o.addProperty("protocol", 2);
        o.addProperty("address", "127.0.0.1");
        o.addProperty("port", peer.getLocalPort());
        // Gson fills ServerInfo from a JsonObject holding only id, protocol, address and port.
        ServerInfo server = new Gson().fromJson(o, ServerInfo.class);
        ServerSelector.saveServerList(new ArrayList<>(Collections.singletonList(server)));
        ServerSelector.setCurrent(server);
        AppSettings.setLastUpdate(Scope.DATA, 100000);
    }

    /** Start as the launcher does, open Home, tap connect and wait until Home shows Connected. */
    private void connectFromHome() throws Exception {
        AppPrefs.setTermsAccepted(true);
        SP sp = TestApp.launch().get();
        assertTrue(TestApp.idleUntil(sp::isFinishing, 10000));
        Intent intent = TestApp.started(HomeActivity.class);
        // saveServer runs after SP has finished, so it is the last write to the server list before
        // Home is built.
        saveServer();
        service = TestApp.bindService();
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Lets Home's startup work run before the tap.
        TestApp.idleUntil(() -> false, 200);

        home.findViewById(R.id.buttonConnect).performClick();
        // The service leaves DISCONNECTED before the peer accepts. This accept has no timeout, so
        // it waits until the engine dials.
        assertTrue(TestApp.idleUntil(() -> service.getState() != OpenVpnService.DISCONNECTED, 10000));
        accepted = peer.accept();
        assertTrue(TestApp.idleUntil(() -> text(R.id.textStatus).equals(home.getString(R.string.string_connected)), 10000));
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void tick() {
        // One second of looper time, the timer's step.
        TestApp.idleUntil(() -> false, 1000);
    }

    @Test
    public void connect_protocol2_homeShowsConnectedAndTimeLeft() throws Exception {
        connectFromHome();
        assertEquals(OpenVpnService.CONNECTED, service.getState());
        tick();
        int left = AppPrefs.getCounter();
        assertTrue(left > 0);
        // The timer shows the counter as hh:mm:ss, so 3725 s gives 01:02:05.
        assertEquals(String.format("%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60), text(R.id.textTimer));
    }

    @Test
    public void countdownEnd_disconnects_homeShowsDisconnected() throws Exception {
        connectFromHome();
        // With this value stored, one second of ticking brings the service to DISCONNECTED.
        AppPrefs.setLastVersion(2);
        tick();
        assertEquals(OpenVpnService.DISCONNECTED, service.getState());
        assertTrue(TestApp.idleUntil(() -> text(R.id.textStatus).equals(home.getString(R.string.string_disconnected)), 2000));
        // the peer sees the connection closed (after any keepalives still on the way)
        accepted.setSoTimeout(2000);
        while (accepted.getInputStream().read() != -1) ;
    }

    @Test
    public void traffic_homeShowsPerSecondSpeed_lastTimeKeepsTotal() throws Exception {
        connectFromHome();
        OutputStream out = accepted.getOutputStream();
        out.write(new byte[2048]);
        out.flush();
        // The real sleep gives the engine's thread time to read the bytes. The two ticks then
        // cover a full one-second sample, so 2048 / 1024 shows as 2.0 KB/s and the total kept by
        // getLastTime is at least 2048.
        Thread.sleep(300);
        tick();
        tick();
        assertEquals("2.0", text(R.id.textDownSpeed));
        assertEquals("KB/s", text(R.id.textDownUnit));
        assertTrue(AppPrefs.getLastTime() >= 2048);
    }

    @Test
    public void disconnectScreen_mode1_okDisconnects_monitorShutDownOnLeave() throws Exception {
        connectFromHome();
        home.findViewById(R.id.buttonConnect).performClick();
        Intent intent = null;
        // Polls up to 100 times at 100 ms each, about 10 s, for DS to be started.
        for (int i = 0; i < 100 && intent == null; i++) {
            TestApp.idleUntil(() -> false, 100);
            intent = TestApp.started(DS.class);
        }
        assertNotNull(intent);
        ActivityController<DS> ds = Robolectric.buildActivity(DS.class, intent).setup();
        TestApp.idleUntil(() -> false, 200);

        ds.get().findViewById(R.id.buttonOK).performClick();
        assertTrue(TestApp.idleUntil(() -> ds.get().isFinishing(), 2000));
        assertEquals(OpenVpnService.DISCONNECTED, service.getState());
        assertTrue(TestApp.idleUntil(() -> text(R.id.textStatus).equals(home.getString(R.string.string_disconnected)), 2000));

        // Destroying DS adds exactly one unbound connection, so DS unbinds when it goes away.
        int unbound = shadowOf(app).getUnboundServiceConnections().size();
        ds.pause().stop().destroy();
        assertEquals(unbound + 1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void start_whileOurEngineConnected_skipsLogin() throws Exception {
        AppPrefs.setTermsAccepted(true);
        saveServer();
        service = TestApp.bindService();
        AppPrefs.setLastVersion(500);
        // The engine is started directly, with no screen open, and must reach CONNECTED within 5 s
        // before SP is built.
        service.start(app);
        accepted = peer.accept();
        assertTrue(TestApp.idleUntil(() -> service.getState() == OpenVpnService.CONNECTED, 5000));

        ActivityController<SP> sp = Robolectric.buildActivity(SP.class).setup();
        assertTrue(TestApp.idleUntil(() -> sp.get().isFinishing(), 10000));
        // the login resets the time counter; skipped, it keeps its value
        assertEquals(500, AppPrefs.getCounter());
        assertNotNull(TestApp.started(HomeActivity.class));
    }
}
