/*
 * Turns key material from one lazily created JpegBridge into strings. The K, U, FD, FR and Pu
 * getters return the bridge's strings unchanged. The A and B getters fetch a byte array for a
 * code, keep it in a public static cache field, and map each byte through a 36-character alphabet
 * on every call. Codes 0, 1 and 2 each have their own cache, and every other code shares one cache
 * that is fetched with -1.
 */
package app.keys;

import p0984.a.b.JpegBridge;

public class AppKeys {
    /**
     * Created on the first getBridge call and reused after that. ServerKeys creates its own
     * separate instance.
     */
    private static JpegBridge bridge = null;
    /**
     * Each cache stays null until the first getKeyA or getKeyB call for its code. After that it
     * holds the raw bridge bytes, not the decoded string.
     */
    public static byte[] cacheA0 = null;
    public static byte[] cacheA1 = null;
    public static byte[] cacheA2 = null;
    public static byte[] cacheB0 = null;
    public static byte[] cacheB1 = null;
    public static byte[] cacheB2 = null;
    public static byte[] cacheADefault = null;
    public static byte[] cacheBDefault = null;

    /**
     * Each value must be 0 to 35. The byte widens to int, so a negative byte or one above 35 makes
     * charAt throw StringIndexOutOfBoundsException. Example: {7, 26, 35} gives "h09", and an empty
     * array gives "".
     */
    public static String decodeAlphabet(byte[] indices) {
        String alphabet = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder result = new StringBuilder();
        for (int index : indices) {
            result.append(alphabet.charAt(index));
        }
        return result.toString();
    }

    public static JpegBridge getBridge() {
        if (bridge == null) {
            bridge = new JpegBridge();
        }
        return bridge;
    }

    public static String getKeyK() {
        return getBridge().getK();
    }

    public static String getKeyU() {
        return getBridge().getU();
    }

    public static String getKeyFD() {
        return getBridge().getFD();
    }

    public static String getKeyFR() {
        return getBridge().getFR();
    }

    /**
     * Example: getKeyB(7) and getKeyB(-3) both reach the default branch. They fetch getB(-1) once
     * and return the same decoded text.
     */
    public static String getKeyB(int code) {
        String value = null;
        switch (code) {
            case 0:
                if (cacheB0 == null) {
                    cacheB0 = getBridge().getB(0);
                }
                // Decoding runs on every call. Only the bytes are cached.
                value = decodeAlphabet(cacheB0);
                break;
            case 1:
                if (cacheB1 == null) {
                    cacheB1 = getBridge().getB(1);
                }
                value = decodeAlphabet(cacheB1);
                break;
            case 2:
                if (cacheB2 == null) {
                    cacheB2 = getBridge().getB(2);
                }
                value = decodeAlphabet(cacheB2);
                break;
            default:
                if (cacheBDefault == null) {
                    cacheBDefault = getBridge().getB(-1);
                }
                value = decodeAlphabet(cacheBDefault);
                break;
        }

        return value;
    }

    /**
     * Uses the same scheme as getKeyB, with the A arrays and their own caches.
     */
    public static String getKeyA(int code) {
        String value = null;
        switch (code) {
            case 0:
                if (cacheA0 == null) {
                    cacheA0 = getBridge().getA(0);
                }
                value = decodeAlphabet(cacheA0);
                break;
            case 1:
                if (cacheA1 == null) {
                    cacheA1 = getBridge().getA(1);
                }
                value = decodeAlphabet(cacheA1);
                break;
            case 2:
                if (cacheA2 == null) {
                    cacheA2 = getBridge().getA(2);
                }
                value = decodeAlphabet(cacheA2);
                break;
            default:
                if (cacheADefault == null) {
                    cacheADefault = getBridge().getA(-1);
                }
                value = decodeAlphabet(cacheADefault);
                break;
        }

        return value;
    }

    /**
     * Not cached, so each call asks the bridge again.
     */
    public static String getPuKey(int index) {
        return getBridge().getPu(index);
    }
}
