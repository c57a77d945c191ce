package app.state;

/**
 * Bus event: the chosen server changed (server list mode).
 */
public class ConnectionStub {
}
