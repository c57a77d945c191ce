/*
 * A static facade over its own lazily created JpegBridge. Each method forwards exactly one call
 * and returns the result uncached. Fixed indices go to getP (0 and 1) and getPP (0, 1, 2, 3 and
 * 5). getTimestamp is the only method that returns a long.
 */
package app.keys;

import p0984.a.b.JpegBridge;

public class ServerKeys {
    /**
     * Null until the first getBridge call. This instance is not shared with AppKeys.
     */
    private static JpegBridge bridge = null;

    public static JpegBridge getBridge() {
        if (bridge == null) {
            bridge = new JpegBridge();
        }

        return bridge;
    }

    public static String getPdKey() {
        return getBridge().getPD();
    }

    public static String getPrKey() {
        return getBridge().getPR();
    }

    public static String getP0Key() {
        return getBridge().getP(0);
    }

    public static long getTimestamp() {
        return getBridge().getM();
    }

    public static String getPaKey() {
        return getBridge().getPa();
    }

    public static String getPbKey() {
        return getBridge().getPb();
    }

    public static String getPcKey() {
        return getBridge().getPc();
    }

    public static String getPP1Key() {
        return getBridge().getPP(1);
    }

    public static String getPP3Key() {
        return getBridge().getPP(3);
    }

    public static String getPP2Key() {
        return getBridge().getPP(2);
    }

    public static String getPP0Key() {
        return getBridge().getPP(0);
    }

    public static String getPP5Key() {
        return getBridge().getPP(5);
    }

    public static String getP1Key() {
        return getBridge().getP(1);
    }
}
