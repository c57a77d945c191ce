// Stand-in for the native key library behind JpegBridge (its .so is not available here). Every
// value it hands out is read from a settings file (Java properties) that points at this machine's
// stand-in backend: the file named by the system property "jpegbridge.settings", else
// target/bridge.properties. The backend writes that file (backend.Backend.writeSettings). Nothing
// is decoded; the file is read again on every call, so a restarted backend is picked up.
package p0984.a.b;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class JpegBridge {
    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789";

    private String get(String name) {
        Properties settings = new Properties();
        String path = System.getProperty("jpegbridge.settings", "target/bridge.properties");
        try (InputStream in = new FileInputStream(path)) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("JpegBridge settings not readable: " + path, e);
        }
        return settings.getProperty(name, "");
    }

    /** The value as indices into the 36-character set AppKeys.decodeAlphabet reads. */
    private byte[] indices(String value) {
        byte[] result = new byte[value.length()];
        for (int i = 0; i < value.length(); i++) {
            result[i] = (byte) ALPHABET.indexOf(value.charAt(i));
        }
        return result;
    }

    public String getK() { return get("K"); }
    public String getU() { return get("U"); }
    public String getFD() { return get("FD"); }
    public String getFR() { return get("FR"); }
    public byte[] getA(int code) { return indices(get("A." + code)); }
    public byte[] getB(int code) { return indices(get("B." + code)); }
    public String getPu(int index) { return get("Pu." + index); }
    public String getPD() { return get("PD"); }
    public String getPR() { return get("PR"); }
    public String getP(int index) { return get("P." + index); }
    public long getM() { return Long.parseLong(get("M")); }
    public String getPa() { return get("Pa"); }
    public String getPb() { return get("Pb"); }
    public String getPc() { return get("Pc"); }
    public String getPP(int index) { return get("PP." + index); }
}
