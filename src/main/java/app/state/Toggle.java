/*
 * Wraps a single boolean, fixed at construction, that subscribers read through getEnabled.
 */
package app.state;

/**
 * Bus event from SessionTracker: enabled when the app came back to the foreground, so the home
 * screen shows its return ad on start.
 */
public class Toggle {
    private final boolean enabled;

    public Toggle(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
