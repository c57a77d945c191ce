/*
 * Pairs a connection state with optional status text; a null state marks an event without a state,
 * and hasState reports that case.
 */
package app.state;

import app.model.VpnState;

/**
 * Bus event carrying a connection state, and the status text that went with it if any.
 */
public class StateInfo {
    private final VpnState state;
    private final String text;

    public StateInfo(VpnState state, String text) {
        this.state = state;
        this.text = text;
    }

    public boolean hasState() {
        return state != null;
    }

    public VpnState getState() {
        return state;
    }
}
