/*
 * The app-level connection states, kept apart from OpenVpnService's int state codes.
 */
package app.model;

/**
 * Connection state kept by HomeActivity. PRECONNECTING marks a connect tap whose server fetch or
 * launch is still pending.
 */
public enum VpnState {
    PRECONNECTING,
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
