/*
 * Turns two byte-per-second counts into display texts. unitIndex picks the largest binary unit
 * that keeps the value at or above one, and number divides by that unit's power of 1024. Both
 * getters for a direction call the same helpers, so the text and the unit always agree.
 */
package app.state;

import java.util.Locale;

/**
 * Bus event with the bytes moved in the last second, download first. Each speed is shown as a
 * number text and a unit text.
 */
public class TrafficSpeed {
    /**
     * Order matters: unitIndex counts 1024 steps into this array.
     */
    private static final String[] UNITS = {"B/s", "KB/s", "MB/s", "GB/s"};

    private final long down;
    private final long up;

    public TrafficSpeed(long down, long up) {
        this.down = down;
        this.up = up;
    }

    public String getDownSpeedText() {
        return number(down);
    }

    public String getDownSpeedUnit() {
        return UNITS[unitIndex(down)];
    }

    public String getUpSpeedText() {
        return number(up);
    }

    public String getUpSpeedUnit() {
        return UNITS[unitIndex(up)];
    }

    // Steps of 1024: 1000 stays in B/s, 1536 is 1.5 KB/s.
    private static int unitIndex(long bytes) {
        int index = 0;
        double value = Math.max(bytes, 0);
        // Stops at the last unit, so 2^40 bytes shows as 1024.0 GB/s instead of running past the
        // array.
        while (value >= 1024 && index < UNITS.length - 1) {
            value /= 1024;
            index++;
        }
        return index;
    }

    // Whole bytes have no decimals; larger units keep one.
    private static String number(long bytes) {
        int index = unitIndex(bytes);
        if (index == 0) return String.valueOf(Math.max(bytes, 0));
        return String.format(Locale.US, "%.1f", bytes / Math.pow(1024, index));
    }
}
