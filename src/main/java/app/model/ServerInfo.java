/*
 * A plain Gson model whose identity rests on id alone, through isSameAs. String fields default to
 * empty and numbers to zero. The nested Parser builds resource URIs for region flags, which
 * FlagListAdapter loads the same way as a server's name.
 */
package app.model;

import android.content.ContentResolver;

import java.util.Locale;

import app.openconnect.AppContext;

/**
 * One VPN server as stored in the preferences (Gson, by field name). Id 0 means no server.
 * The name is the address of the server's flag image and the country the text shown beside it,
 * the pair Home posts as ServerDetails. Protocols 0 and 1 are OpenVPN, 2 is OpenConnect. A limit
 * of 0 MB means unlimited (free).
 */
public class ServerInfo {
    /**
     * Turns a stored region (a country code such as "DE") into the address of its flag image,
     * the app's drawable flag_de.
     */
    public static final Parser parser = new Parser();

    private long id;
    /**
     * Strings start empty, so a freshly built server, or one whose JSON omits them, has empty text
     * rather than null.
     */
    private String name = "";
    private String country = "";
    private long protocol;
    private String address = "";
    private String config = "";
    private int port;
    private long weight;
    private long limitMb;
    private long order;
    private long latency;

    public static class Parser {
        public String fromString(String region) {
            return ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                    + AppContext.getInstance().getPackageName() + "/drawable/flag_"
                    + region.trim().toLowerCase(Locale.ENGLISH);
        }
    }

    public boolean isSameAs(ServerInfo other) {
        // Only ids are compared: two entries with the same id but different addresses count as the
        // same server, and two servers with id 0 match each other.
        return other != null && other.id == id;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public long getProtocol() { return protocol; }
    public void setProtocol(long protocol) { this.protocol = protocol; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getConfig() { return config; }
    public void setConfig(String config) { this.config = config; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public long getWeight() { return weight; }
    public void setWeight(long weight) { this.weight = weight; }
    public long getLimitMb() { return limitMb; }
    public void setLimitMb(long limitMb) { this.limitMb = limitMb; }
    public long getOrder() { return order; }
    public void setOrder(long order) { this.order = order; }
    public long getLatency() { return latency; }
    public void setLatency(long latency) { this.latency = latency; }
}
