package app.config2;

import java.io.Serializable;

public class Setting implements Serializable {
	private String name = "";
	private String value = "";
	private int priority = 3;
	
	public Setting(String name, String value, int priority) {
		this.name = name;
		this.value = value;
		this.priority = priority;
	}
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
	
	/**
	 * Same rule as AdEntry. Priority 3 is always active, 2 only while the target id is -1, and 1 only
	 * otherwise.
	 */
	public boolean isActive() {
		int targetId = SessionInfo.getTargetId();
		if (targetId == -1) {
			return priority == 3 || priority == 2;
		} else {
			return priority == 3 || priority == 1;
		}
	} 


}
