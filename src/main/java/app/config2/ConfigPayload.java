/*
 * Plain holder for one login answer of the config API. ServerFetcher fills it through the setters,
 * and ConfigLoader keeps the last one. ConfigLoader reads back the region, user id and device id
 * into SessionInfo, and the provider when resolving the target id. Fields stay null until set, so
 * a value the answer lacked reads as null.
 */
package app.config2;

/**
 * The config API's answer for this device, in the order ServerFetcher copies it: caller's address,
 * country code, country, city, provider, organisation, time zone, user id and device id.
 */
public class ConfigPayload {
	private String address;
	private String region;
	private String country;
	private String city;
	private String provider;
	private String organisation;
	private String timeZone;
	private String userId;
	private String deviceId;

	public String getRegion() {
		return region;
	}

	public String getProvider() {
		return provider;
	}

	public String getUserId() {
		return userId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setAddress(String value) {
		address = value;
	}

	public void setRegion(String value) {
		region = value;
	}

	public void setCountry(String value) {
		country = value;
	}

	public void setCity(String value) {
		city = value;
	}

	public void setProvider(String value) {
		provider = value;
	}

	public void setOrganisation(String value) {
		organisation = value;
	}

	public void setTimeZone(String value) {
		timeZone = value;
	}

	public void setUserId(String value) {
		userId = value;
	}

	public void setDeviceId(String value) {
		deviceId = value;
	}
}
