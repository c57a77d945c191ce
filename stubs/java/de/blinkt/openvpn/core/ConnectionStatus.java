// Stand-in for the OpenVPN for Android engine (de.blinkt.openvpn), which is not served by any
// registry: the connection levels the stand-in engine reports.
package de.blinkt.openvpn.core;

/**
 * Lacks levels the engine has, such as LEVEL_NONETWORK.
 */
public enum ConnectionStatus {
    LEVEL_STARTING,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_CONNECTED,
    LEVEL_VPNPAUSED,
    LEVEL_AUTH_FAILED,
    LEVEL_DISCONNECTING,
    LEVEL_NOTCONNECTED
}
