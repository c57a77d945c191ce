// Stand-in for the OpenConnect native library (libopenconnect's Java binding), which is not served
// by any registry. It opens a plain TCP connection to the server's address and port instead of a
// VPN tunnel, and counts the bytes and packets that pass in each direction.
package org.infradead.libopenconnect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class LibOpenConnect {
    public static class VPNStats {
        public long txPkts;
        public long txBytes;
        public long rxPkts;
        public long rxBytes;
    }

    // One blank line: servers that do not speak the protocol (such as HTTP ones) pass over it.
    private static final byte[] KEEPALIVE = {'\n'};

    private final VPNStats stats = new VPNStats();
    private volatile Socket socket;
    private volatile boolean cancelled;

    /** Connects to host:port. Returns 0 on success, -1 on failure or when cancelled. */
    public int makeCSTPConnection(String host, int port) {
        Socket s = new Socket();
        socket = s;
        try {
            s.connect(new InetSocketAddress(host, port), 10000);
            s.setSoTimeout(1000);
        } catch (Exception e) {
            closeQuietly(s);
            return -1;
        }
        return cancelled ? -1 : 0;
    }

    /**
     * Runs until the server closes the connection or cancel() is called, counting what is read as
     * received and sending a keepalive (counted as sent) after each idle second.
     */
    public int mainloop() {
        Socket s = socket;
        if (s == null) return -1;
        byte[] buf = new byte[4096];
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            while (!cancelled) {
                try {
                    int n = in.read(buf);
                    if (n < 0) break;
                    synchronized (stats) {
                        stats.rxBytes += n;
                        stats.rxPkts++;
                    }
                } catch (SocketTimeoutException e) {
                    out.write(KEEPALIVE);
                    out.flush();
                    synchronized (stats) {
                        stats.txBytes += KEEPALIVE.length;
                        stats.txPkts++;
                    }
                }
            }
        } catch (IOException e) {
            // connection lost
        } finally {
            closeQuietly(s);
        }
        return -1;
    }

    public void cancel() {
        cancelled = true;
        closeQuietly(socket);
    }

    /** A copy of the counters as they are now. */
    public VPNStats requestStats() {
        VPNStats copy = new VPNStats();
        synchronized (stats) {
            copy.txPkts = stats.txPkts;
            copy.txBytes = stats.txBytes;
            copy.rxPkts = stats.rxPkts;
            copy.rxBytes = stats.rxBytes;
        }
        return copy;
    }

    private static void closeQuietly(Socket s) {
        if (s == null) return;
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
