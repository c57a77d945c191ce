/*
 * Immutable pair of a flag image address and a country name, set once at construction and read
 * back unchanged by the country bar.
 */
package app.state;

/**
 * Bus event with the chosen server's flag image and country name for the country bar.
 */
public class ServerDetails {
    private final String flagUrl;
    private final String countryName;

    public ServerDetails(String flagUrl, String countryName) {
        this.flagUrl = flagUrl;
        this.countryName = countryName;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getCountryName() {
        return countryName;
    }
}
