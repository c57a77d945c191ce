// Stand-in for the OpenVPN for Android engine (de.blinkt.openvpn): the engine's status, kept here
// and sent as the broadcasts the home screen listens to (level, session time, bytes).
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import app.format.LongFormatter;

public class VpnStatus {
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static boolean running = false;

    /** The tunnel is up. */
    public static boolean isConnected() {
        return lastLevel == ConnectionStatus.LEVEL_CONNECTED;
    }

    /** A connection is under way or up: any level but not-connected and auth-failed. */
    public static boolean isVPNActive() {
        return lastLevel != ConnectionStatus.LEVEL_NOTCONNECTED && lastLevel != ConnectionStatus.LEVEL_AUTH_FAILED;
    }

    /** The engine is running, from its start until its connection has ended. */
    public static boolean isRunning() {
        return running;
    }

    public static ConnectionStatus getLastLevel() {
        return lastLevel;
    }

    static void setRunning(boolean value) {
        running = value;
    }

    /**
     * Only the level is stored and sent here; the engine's VpnStatus also keeps a state name and
     * message and notifies the listeners registered with it.
     */
    static void updateState(Context context, ConnectionStatus level) {
        lastLevel = level;
        Intent intent = new Intent(LongFormatter.format(-78586419179206L));
        intent.putExtra(LongFormatter.format(-78401735585478L), level.name());
        send(context, intent);
    }

    static void updateTime(Context context, long seconds) {
        Intent intent = new Intent(LongFormatter.format(-78706678263494L));
        intent.putExtra(LongFormatter.format(-78431800356550L), seconds);
        send(context, intent);
    }

    static void updateByteCount(Context context, long in, long out) {
        Intent intent = new Intent(LongFormatter.format(-78835527282374L));
        intent.putExtra(LongFormatter.format(-78367375847110L), out);
        intent.putExtra(LongFormatter.format(-78380260748998L), in);
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
