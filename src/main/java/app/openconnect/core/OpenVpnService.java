/*
 * Runs one OpenConnect connection at a time to the server saved by ServerSelector. start creates
 * the connection and a worker thread that connects and then runs the connection's main loop. State
 * changes from that thread are posted to the main thread and applied only if that connection is
 * still the current one. Every state change and every stats sample is announced by a broadcast
 * limited to this app's package. Screens bound through LocalBinder then read the state and stats
 * back from the service.
 */
package app.openconnect.core;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.model.ServerInfo;
import app.prefs.ServerSelector;

import java.util.Date;

import org.infradead.libopenconnect.LibOpenConnect;

/**
 * The OpenConnect engine service. It connects to the saved server on a worker thread, keeps the
 * state on the main thread and sends "app.openconnect.VPN_STATUS" on each change of state or stats.
 */
public class OpenVpnService extends VpnService {
    public static final String ACTION_VPN_STATUS = "app.openconnect.VPN_STATUS";

    /**
     * Int codes kept in state and returned by getState; DISCONNECTED is also the starting value.
     */
    public static final int CONNECTING = 4;
    public static final int CONNECTED = 5;
    public static final int DISCONNECTED = 6;

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private int state = DISCONNECTED;
    /**
     * Sum of the deltas given to setServiceMode; updateStats works only while this is above 0.
     */
    private int activityConnections = 0;
    private LibOpenConnect connection;
    private LibOpenConnect.VPNStats stats = new LibOpenConnect.VPNStats();

    /**
     * Set when the state becomes CONNECTED and cleared on DISCONNECTED, so it is null whenever the
     * service is not connected.
     */
    public Date connectedSince;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (connection != null) {
            connection.cancel();
            connection = null;
        }
        super.onDestroy();
    }

    public int getState() {
        return state;
    }

    /**
     * Monitors add 1 when a screen binds and -1 when it leaves (0 for background ones). Stats are
     * sampled and reported only while at least one screen is bound.
     */
    public void setServiceMode(int delta) {
        activityConnections += delta;
    }

    /**
     * The sample taken by the last updateStats. Each sample is a new object.
     */
    public LibOpenConnect.VPNStats getStats() {
        return stats;
    }

    /**
     * Takes a new sample and reports it, so bound screens hear from a connection once per tick.
     */
    public void updateStats() {
        if (connection != null && activityConnections > 0) {
            stats = connection.requestStats();
            sendStatus();
        }
    }

    /**
     * Connects to the saved server's address and port. The state goes to connecting at once, then
     * to connected or disconnected as the connection answers.
     */
    public void start(Context context) {
        ServerInfo server = ServerSelector.getSavedServer();
        final String host = server.getAddress();
        final int port = server.getPort();

        // Started as well as bound, so the connection outlives the screens.
        context.startService(new Intent(context, OpenVpnService.class));

        final LibOpenConnect conn = new LibOpenConnect();
        connection = conn;
        // Fresh, empty stats, so a new connection does not show the previous one's counts.
        stats = new LibOpenConnect.VPNStats();
        setState(CONNECTING);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A result of 0 means the connection was made. mainloop then blocks this thread
                // until the connection ends, after which DISCONNECTED is posted. Any other result
                // posts DISCONNECTED at once.
                if (conn.makeCSTPConnection(host, port) == 0) {
                    postState(conn, CONNECTED);
                    conn.mainloop();
                }
                postState(conn, DISCONNECTED);
            }
        }).start();
    }

    public void disconnect() {
        if (connection != null) {
            connection.cancel();
        }
        // setState(DISCONNECTED) also clears connection, so the worker's later DISCONNECTED post
        // no longer matches and is ignored.
        setState(DISCONNECTED);
        stopSelf();
    }

    // Reports from a connection that has been replaced or dropped are ignored.
    private void postState(final LibOpenConnect conn, final int newState) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connection == conn) {
                    setState(newState);
                }
            }
        });
    }

    private void setState(int newState) {
        state = newState;

        if (newState == CONNECTED) {
            connectedSince = new Date();
        } else if (newState == DISCONNECTED) {
            connectedSince = null;
            connection = null;
        }

        sendStatus();
    }

    private void sendStatus() {
        Intent intent = new Intent(ACTION_VPN_STATUS);
        // Addressing the broadcast to this package limits it to this app's receivers.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
