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

	public void setFirstField(String value) {
		address = value;
	}

	public void setSecondField(String value) {
		region = value;
	}

	public void setThirdField(String value) {
		country = value;
	}

	public void setFourthField(String value) {
		city = value;
	}

	public void setFifthField(String value) {
		provider = value;
	}

	public void setSixthField(String value) {
		organisation = value;
	}

	public void setSeventhField(String value) {
		timeZone = value;
	}

	public void setEighthField(String value) {
		userId = value;
	}

	public void setNinthField(String value) {
		deviceId = value;
	}
}
