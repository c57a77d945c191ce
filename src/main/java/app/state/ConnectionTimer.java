/*
 * Holds a session length in seconds and renders it as an hours, minutes and seconds clock text for
 * the home timer.
 */
package app.state;

import java.util.Locale;

/**
 * Bus event with the session time in seconds, shown as the home timer.
 */
public class ConnectionTimer {
    private final long seconds;

    public ConnectionTimer(long seconds) {
        this.seconds = seconds;
    }

    /**
     * Hours, minutes and seconds, each at least two digits: 3725 gives 01:02:05. A negative time
     * shows as 00:00:00.
     */
    public String formatDuration() {
        long s = Math.max(seconds, 0);
        // Hours do not wrap at a day: 90000 seconds gives 25:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }
}
