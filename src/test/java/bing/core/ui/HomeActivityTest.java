/*
 * Robolectric tests that drive HomeActivity from the app's start. Each test starts TestApp,
 * rewrites the backend's server list to point at a local ServerSocket, opens Home through the SP
 * path, then taps buttons or sends status broadcasts while polling the UI and the static
 * VpnStatus. setUp maps bind intents for two actions to one real OpenVPNService instance, so Home
 * and DS both get its binder. tapConnect hands LaunchVPN's service start to that same instance by
 * hand. Every controller made through keep is destroyed in tearDown before the engine, and
 * StateInfo events reach posted only in tests that register this object on the EventBus.
 */
package bing.core.ui;

import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.config2.AdConfig;
import app.config2.AdEntry;
import app.config2.SessionInfo;
import app.config2.Setting;
import app.config2.SettingStore;
import app.format.LongFormatter;
import app.model.ServerInfo;
import app.model.VpnState;
import app.prefs.AppPrefs;
import app.prefs.ServerSelector;
import app.state.StateInfo;
import app.testing.TestApp;
import backend.Backend;
import bing.core.uis.SP;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solidvpn.app.R;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home connecting and disconnecting through the OpenVPN engine stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Application app;
    /**
     * Loopback listener that plays the server the engine dials; port 0 lets the OS pick a free
     * port, read back through getLocalPort.
     */
    private ServerSocket peer;
    private Socket tunnel; // held, or its collection would close the engine's connection
    /**
     * One service instance serves every bind and every start, so the state Home sees through the
     * binder is the state the engine itself sets.
     */
    private OpenVPNService engine;
    private HomeActivity home;
    /**
     * Every controller created through keep, in creation order, so tearDown can walk them all.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * VpnState values from StateInfo events in arrival order; stays empty unless a test has
     * registered this object on the EventBus.
     */
    private final List<VpnState> posted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        // With terms accepted, launching SP goes on to Home rather than stopping at the agree
        // button, as SPTest.laterStart_opensHome shows.
        AppPrefs.setTermsAccepted(true);
        app = RuntimeEnvironment.getApplication();
        peer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // The 10 s timeout applies to accept, so connect fails with SocketTimeoutException instead
        // of hanging if the engine never dials.
        peer.setSoTimeout(10000);
        // Binding is the host's part: the engine service answers Home's and DS's binds.
        engine = Robolectric.buildService(OpenVPNService.class).create().get();
        // Each action gets its own bind intent, mapped to the binder that engine.onBind returns
        // for that same intent, so a bindService with a matching intent receives this engine.
        for (long action : new long[]{-78453275193030L, -78221346959046L}) {
            Intent bind = new Intent(app, OpenVPNService.class).setAction(LongFormatter.format(action));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    bind, bind.getComponent(), engine.onBind(bind));
        }
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // Screens left open would still hear the bus, and the engine's state is static.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        // Order matters: screens close first, then the tunnel socket, then the engine. The wait
        // for VpnStatus to stop running keeps the next test from inheriting static engine state,
        // and its result is not asserted.
        if (tunnel != null) tunnel.close();
        engine.onDestroy();
        TestApp.idleUntil(() -> !VpnStatus.isRunning(), 5000);
        // ServerSocket.close does nothing when the socket is already closed, as it is in
        // connect_deadAddressEndsDisconnected.
        peer.close();
        TestApp.stop();
    }

    /**
     * Receives StateInfo posts only between a test's register call and the unregister in tearDown.
     */
    @Subscribe
    public void onState(StateInfo event) {
        posted.add(event.getState());
    }

    /** Restarts the backend with every server an OpenVPN one at this address and port. */
    private void serveAt(String address, int port) throws Exception {
        // The data file is reread on every call, so each test starts from the file's content
        // rather than from an earlier edit. Every Profile entry under classes gets protocol 0, the
        // given address and the port as a string.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get(Backend.DATA))).getAsJsonObject();
        for (JsonElement profile : data.getAsJsonObject("classes").getAsJsonArray("Profile")) {
            JsonObject server = profile.getAsJsonObject().getAsJsonObject("data");
            server.addProperty("protocol", 0);
            server.addProperty("address", address);
            server.addProperty("port", String.valueOf(port));
        }
        TestApp.serve(data);
    }

    private static Intent awaitStarted(Class<?> screen) {
        // A one-element array holds the result because the lambda cannot assign a local. Once an
        // intent is found, the short-circuit stops calling started, and the assert fails after 10
        // s with none.
        final Intent[] intent = new Intent[1];
        assertTrue(TestApp.idleUntil(() -> intent[0] != null || (intent[0] = TestApp.started(screen)) != null, 10000));
        return intent[0];
    }

    private void openHome() {
        // SP has to finish before Home's start intent exists. Home is then built from that exact
        // intent so it sees the same extras a real start would.
        SP sp = keep(TestApp.launch()).get();
        assertTrue(TestApp.idleUntil(sp::isFinishing, 10000));
        home = keep(Robolectric.buildActivity(HomeActivity.class, awaitStarted(HomeActivity.class)).setup()).get();
        // A non-zero saved server id shows that Home has chosen a server, which connect needs.
        assertTrue(TestApp.idleUntil(() -> ServerSelector.getSavedServer().getId() != 0, 10000));
    }

    private <T extends ActivityController<?>> T keep(T controller) {
        // Returns the controller unchanged so calls can chain.
        opened.add(controller);
        return controller;
    }

    /** Taps connect; LaunchVPN's service start reaches the engine as Android would hand it. */
    private Intent tapConnect() {
        // The click only asks for LaunchVPN. The test builds that activity itself, then pulls its
        // service start from the application's list.
        home.findViewById(R.id.buttonConnect).performClick();
        Intent launch = awaitStarted(LaunchVPN.class);
        Robolectric.buildActivity(LaunchVPN.class, launch).create();
        Intent start;
        do {
            // Entries are popped until one targets OpenVPNService and carries extras. If the list
            // runs out, getNextStartedService returns null and the getComponent call fails the
            // test.
            start = shadowOf(app).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(OpenVPNService.class.getName())
                || start.getExtras() == null); // binds are listed too
        // Called directly with flags 0 and startId 1, as the framework would deliver a
        // startService.
        engine.onStartCommand(start, 0, 1);
        return launch;
    }

    private Intent connect() throws Exception {
        Intent launch = tapConnect();
        // Blocks until the engine's TCP connect arrives, up to the 10 s accept timeout. Only after
        // this does Home reach Connected, so the status wait comes second.
        tunnel = peer.accept();
        assertTrue(TestApp.idleUntil(() -> status().equals(home.getString(R.string.string_connected)), 10000));
        return launch;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private String status() {
        return text(R.id.textStatus);
    }

    private int visibility(int id) {
        return home.findViewById(id).getVisibility();
    }

    private static void idle(long ms) {
        // The condition is never true, so this only runs the looper for the full ms.
        TestApp.idleUntil(() -> false, ms);
    }

    private void level(ConnectionStatus level) {
        // Broadcasts a status report carrying the level's enum name. The 100 ms idle lets Home's
        // receiver handle it before the next call.
        app.sendBroadcast(new Intent(LongFormatter.format(-78586419179206L))
                .putExtra(LongFormatter.format(-78401735585478L), level.name()));
        idle(100);
    }

    @Test
    public void connect_launchesEngineToServerAndShowsConnectedTimerAndSpeeds() throws Exception {
        serveAt("127.0.0.1", peer.getLocalPort());
        openHome();
        Intent launch = connect(); // the engine reached the server's address and port
        // The LaunchVPN intent carries the saved server's address, the peer's port and 0 in a
        // third extra. Its default of -1 makes a missing extra fail.
        assertEquals(ServerSelector.getSavedServer().getAddress(), launch.getStringExtra(LongFormatter.format(-79127585058502L)));
        assertEquals(peer.getLocalPort(), launch.getIntExtra(LongFormatter.format(-79179124666054L), 0));
        assertEquals(0, launch.getIntExtra(LongFormatter.format(-79222074339014L), -1));
        ImageView lock = home.findViewById(R.id.imageStatus);
        assertEquals(R.drawable.home_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, visibility(R.id.buttonGetMoreTime));
        assertEquals(View.GONE, visibility(R.id.layoutRate));
        // The timer counts up from connect in hh:mm:ss, so two seconds in it reads 00:00:02.
        assertTrue(TestApp.idleUntil(() -> text(R.id.textTimer).equals("00:00:02"), 5000));
        // Connecting reloads the banner, which still shows its ad.
        assertEquals(1, ((ViewGroup) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0)).getChildCount());

        // 2048 bytes arriving within one second show as 2048 / 1024 = 2.0 in KB/s.
        tunnel.getOutputStream().write(new byte[2048]);
        assertTrue(TestApp.idleUntil(() -> text(R.id.textDownSpeed).equals("2.0")
                && text(R.id.textDownUnit).equals("KB/s"), 10000));
        // The engine's keepalive: one byte a second up.
        assertTrue(TestApp.idleUntil(() -> text(R.id.textUpSpeed).equals("1")
                && text(R.id.textUpUnit).equals("B/s"), 30000));
    }

    @Test
    public void connect_deadAddressEndsDisconnected() throws Exception {
        // The port is read before closing, so nothing listens there when the engine dials it. The
        // connect is refused and the engine stops.
        int closedPort = peer.getLocalPort();
        peer.close();
        serveAt("127.0.0.1", closedPort);
        openHome();
        tapConnect();
        assertTrue(TestApp.idleUntil(() -> !VpnStatus.isRunning(), 15000));
        // Extra idle lets Home handle the final report after the engine stops running.
        idle(200);
        assertEquals(home.getString(R.string.string_disconnected), status());
    }

    @Test
    public void connect_noAddressToastsAndPendingTapToasts() throws Exception {
        // An empty address makes Home refuse with the loading-server toast, and the engine never
        // starts.
        serveAt("", peer.getLocalPort());
        openHome();
        home.findViewById(R.id.buttonConnect).performClick();
        assertTrue(TestApp.idleUntil(() -> home.getString(R.string.message_loading_server)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(home.getString(R.string.string_disconnected), status());
        assertFalse(VpnStatus.isRunning());

        // A backend that never answers keeps the next connect pending.
        int port = TestApp.backend.getPort();
        // The silent socket takes over the backend's port. Home's request connects but never gets
        // a reply, and try-with-resources closes the socket after the block.
        TestApp.backend.stop();
        try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            home.findViewById(R.id.buttonConnect).performClick();
            // The first tap moves Home to Connecting while the request hangs. A second tap during
            // that wait only shows the just-a-sec toast.
            assertTrue(TestApp.idleUntil(() -> status().equals(home.getString(R.string.string_connecting)), 5000));
            home.findViewById(R.id.buttonConnect).performClick();
            assertTrue(TestApp.idleUntil(() -> home.getString(R.string.message_just_a_sec)
                    .equals(ShadowToast.getTextOfLatestToast()), 5000));
        }
    }

    @Test
    public void disconnect_okStopsEngineThroughBinder_noJustCloses() throws Exception {
        serveAt("127.0.0.1", peer.getLocalPort());
        openHome();
        connect();

        home.findViewById(R.id.buttonConnect).performClick();
        // No finishes DS and leaves the engine up, so after a second VpnStatus still reports
        // connected.
        DS no = Robolectric.buildActivity(DS.class, awaitStarted(DS.class)).setup().get();
        no.findViewById(R.id.buttonNo).performClick();
        assertTrue(no.isFinishing());
        idle(1000);
        assertTrue(VpnStatus.isConnected());

        home.findViewById(R.id.buttonConnect).performClick();
        DS ok = Robolectric.buildActivity(DS.class, awaitStarted(DS.class)).setup().get();
        // OK reaches the engine through the binder that setUp mapped. Home then shows
        // Disconnected, both speeds reset to 0 and the get-more-time button hides.
        ok.findViewById(R.id.buttonOK).performClick();
        assertTrue(TestApp.idleUntil(() -> status().equals(home.getString(R.string.string_disconnected)), 10000));
        assertTrue(ok.isFinishing());
        assertTrue(TestApp.idleUntil(() -> !VpnStatus.isRunning(), 5000));
        assertEquals("0", text(R.id.textDownSpeed));
        assertEquals("0", text(R.id.textUpSpeed));
        assertEquals(View.GONE, visibility(R.id.buttonGetMoreTime));
    }

    @Test
    public void firstConnectSetsCounter_disconnectAddsFigureAndShowsPopup() throws Exception {
        serveAt("127.0.0.1", peer.getLocalPort());
        openHome();
        assertEquals(0, AppPrefs.getCounter());
        connect();
        // The first connect sets the counter to the interval in minutes times 60, so an interval
        // of 30 gives 1800 seconds.
        assertEquals(SettingStore.getInterval() * 60, AppPrefs.getCounter());

        // After updateMinTime(150) and a server-side close, the session timestamp must grow by
        // exactly 150 and the popup must show home_popup_message.
        long timestamp = SessionInfo.getTimestamp();
        AppPrefs.updateMinTime(150);
        tunnel.close(); // the server ends the session
        assertTrue(TestApp.idleUntil(() -> status().equals(home.getString(R.string.string_disconnected)), 10000));
        assertEquals(timestamp + 150, SessionInfo.getTimestamp());
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        assertEquals(home.getString(R.string.home_popup_message), shadowOf(popup).getMessage().toString());
    }

    @Test
    public void back_exitAdOnceWhenSlot6On_elseCloses() throws Exception {
        // serveAt is not called here, so the backend keeps its unedited data.
        openHome();
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // A setting keyed by the formatted prefix plus 6 with value on. With it, the first back
        // press keeps Home open, and after 5 s of idle the second press closes it.
        SettingStore.saveAll(new ArrayList<>(Collections.singletonList(
                new Setting(LongFormatter.format(-57237139142L) + 6, "on", 3))));
        // Built with no intent. keep makes sure tearDown destroys it along with the first Home.
        HomeActivity second = keep(Robolectric.buildActivity(HomeActivity.class).setup()).get();
        second.onBackPressed();
        assertFalse(second.isFinishing());
        idle(5000);
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }

    /** With the connect ad before Home connects (slot 1), reports during its 2 s delay add nothing. */
    @Test
    public void connectedReportsDuringAdDelayConnectOnce() throws Exception {
        openHome();
        // Registering after openHome means only events from here on are recorded.
        EventBus.getDefault().register(this);
        SettingStore.saveAll(new ArrayList<>(Collections.singletonList(
                new Setting(LongFormatter.format(-1402564294L) + 1, "on", 3))));
        AdConfig.saveAll(new ArrayList<>(Collections.singletonList(
                new AdEntry(AdConfig.keyInterstitial + 2, "unit-inter2", "2", 3))));
        // Each level idles 100 ms, so all three reports land within about 300 ms, inside the 2 s
        // delay. Nothing is posted until the delay runs out, and then exactly one CONNECTED
        // arrives.
        for (int i = 0; i < 3; i++) level(ConnectionStatus.LEVEL_CONNECTED);
        assertEquals(Collections.emptyList(), posted);
        idle(3000);
        assertEquals(Collections.singletonList(VpnState.CONNECTED), posted);
    }

    /** handleVpnLevel and setConnectionState: which reports move Home and which it ignores. */
    @Test
    public void levels_mapToStatesByRules() throws Exception {
        serveAt("127.0.0.1", peer.getLocalPort());
        openHome();
        EventBus.getDefault().register(this);

        // With no engine running these three are ignored, as is not-connected.
        level(ConnectionStatus.LEVEL_AUTH_FAILED);
        // These reports come before any connect, so VpnStatus is not running.
        level(ConnectionStatus.LEVEL_VPNPAUSED);
        level(ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        level(ConnectionStatus.LEVEL_NOTCONNECTED);
        assertEquals(Collections.emptyList(), posted);

        // A state is posted only when it changes.
        level(ConnectionStatus.LEVEL_STARTING);
        // Repeats are dropped, so six reports give three posts. DISCONNECTING is posted as
        // DISCONNECTED.
        level(ConnectionStatus.LEVEL_STARTING);
        level(ConnectionStatus.LEVEL_CONNECTED);
        level(ConnectionStatus.LEVEL_CONNECTED);
        level(ConnectionStatus.LEVEL_DISCONNECTING);
        level(ConnectionStatus.LEVEL_DISCONNECTING);
        assertEquals(Arrays.asList(VpnState.CONNECTING, VpnState.CONNECTED, VpnState.DISCONNECTED), posted);

        // While the engine runs, a pause report disconnects.
        connect();
        // connect() posts its own states, so the list is cleared before the pause report.
        posted.clear();
        level(ConnectionStatus.LEVEL_VPNPAUSED);
        assertEquals(Collections.singletonList(VpnState.DISCONNECTED), posted);

        // Reports are ignored while the saved server uses protocol 2.
        ServerInfo server = ServerSelector.getSavedServer();
        // With protocol 2 on the saved server, a STARTING report posts nothing, and the list still
        // holds only the earlier DISCONNECTED.
        server.setProtocol(2);
        ServerSelector.setCurrent(server);
        level(ConnectionStatus.LEVEL_STARTING);
        assertEquals(Collections.singletonList(VpnState.DISCONNECTED), posted);
    }
}
