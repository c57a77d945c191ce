/*
 * Plain serializable holder for a device id, user id, count, label and level, each readable and
 * writable. A fresh instance starts with empty strings, count 0 and level 101.
 */
package app.config2;

import java.io.Serializable;

public class UserState implements Serializable {

	private String deviceId = "";
    private int level = 101;
  	private String userId = "";
  	private int count = 0;
  	private String label = "";


	public int getCount() {
		return count;
	}
	
	public String getLabel() {
		return label;
	}
  		
	public String getDeviceId() {
		return deviceId;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public int getLevel() {
		return level;
	}

  		
	public void setCount(int count) {
		this.count = count;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

  		
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}

}
