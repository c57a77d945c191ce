// Stand-in for the OpenVPN for Android engine (de.blinkt.openvpn), which is not served by any
// registry. There is no tunnel: the engine opens a plain TCP connection to the server's address
// and port on its own thread, sends a keepalive byte each second, counts the bytes both ways and
// reports levels, session time and bytes through VpnStatus. The connection ends when the server
// closes it, when it cannot be opened, or through the binder's stopVPN.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicLong;

import de.blinkt.openvpn.LaunchVPN;

/**
 * A plain Service here, not the engine's VpnService, so no tunnel interface is built and no
 * traffic is routed.
 */
public class OpenVPNService extends Service {
    static final int CONNECT_TIMEOUT_MS = 10000;

    private final Handler main = new Handler(Looper.getMainLooper());
    // Touched on the main thread only.
    private Session current;

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            // replaceConnection is ignored.
            return stopEngine();
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            Session s = current;
            if (s == null || s.connectedAt == 0) return;
            VpnStatus.updateTime(OpenVPNService.this, (SystemClock.elapsedRealtime() - s.connectedAt) / 1000);
            long in = s.bytesIn.get(), out = s.bytesOut.get();
            VpnStatus.updateByteCount(OpenVPNService.this, in - s.lastIn, out - s.lastOut);
            s.lastIn = in;
            s.lastOut = out;
            main.postDelayed(this, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            stopEngine();
            startEngine(intent.getStringExtra(LaunchVPN.extraAddress()), intent.getIntExtra(LaunchVPN.extraPort(), 0));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopEngine();
        super.onDestroy();
    }

    private void startEngine(final String address, final int port) {
        final Session s = new Session();
        current = s;
        VpnStatus.setRunning(true);
        VpnStatus.updateState(this, ConnectionStatus.LEVEL_STARTING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                runEngine(s, address, port);
            }
        }, "openvpn-standin").start();
    }

    /** Main thread. Reports disconnecting and closes the connection; the engine thread ends it. */
    private boolean stopEngine() {
        Session s = current;
        if (s == null || s.stopping) return false;
        s.stopping = true;
        VpnStatus.updateState(this, ConnectionStatus.LEVEL_DISCONNECTING);
        s.close();
        return true;
    }

    private void runEngine(final Session s, String address, int port) {
        report(s, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        try {
            s.socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MS);
            s.socket.setSoTimeout(1000);
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (current != s || s.stopping) return;
                    s.connectedAt = SystemClock.elapsedRealtime();
                    VpnStatus.updateState(OpenVPNService.this, ConnectionStatus.LEVEL_CONNECTED);
                    main.postDelayed(tick, 1000);
                }
            });
            InputStream in = s.socket.getInputStream();
            OutputStream out = s.socket.getOutputStream();
            byte[] buffer = new byte[4096];
            long lastWrite = 0;
            while (!s.socket.isClosed()) {
                if (System.currentTimeMillis() - lastWrite >= 1000) {
                    out.write('\n');
                    out.flush();
                    s.bytesOut.incrementAndGet();
                    lastWrite = System.currentTimeMillis();
                }
                try {
                    int n = in.read(buffer);
                    if (n < 0) break;
                    s.bytesIn.addAndGet(n);
                } catch (SocketTimeoutException ignored) {
                }
            }
        } catch (Exception ignored) {
            // Refused, unreachable, bad address or closed by stopVPN: the connection ends below.
        }
        s.close();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (current != s) return;
                current = null;
                main.removeCallbacks(tick);
                if (!s.stopping) VpnStatus.updateState(OpenVPNService.this, ConnectionStatus.LEVEL_DISCONNECTING);
                VpnStatus.updateState(OpenVPNService.this, ConnectionStatus.LEVEL_NOTCONNECTED);
                VpnStatus.setRunning(false);
                stopSelf();
            }
        });
    }

    private void report(final Session s, final ConnectionStatus level) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (current == s && !s.stopping) VpnStatus.updateState(OpenVPNService.this, level);
            }
        });
    }

    private static class Session {
        final Socket socket = new Socket();
        final AtomicLong bytesIn = new AtomicLong();
        final AtomicLong bytesOut = new AtomicLong();
        volatile boolean stopping;
        long connectedAt;
        long lastIn;
        long lastOut;

        void close() {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
